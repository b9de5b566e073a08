package app.network;

/**
 * 接口与网页地址 (请求时经 ApiUrls.resolve 按服务器设置换算)
 */
public class UrlConfig {

    private static final String HOST = "https://www.vendor.example";

    /** 某年的节假日安排, POST year=<年> */
    public static String holidayListUrl = HOST + "/calendar/holiday/list";

    /** 某年的节假日说明, POST year=<年> */
    public static String holidayDescUrl = HOST + "/calendar/holiday/desc";

    /** 个人信息收集清单, 调用方在后面拼接参数 */
    public static String getPersonalInfoUrl() {
        return HOST + "/app/personalInfo.html?";
    }

    /** 第三方共享清单 */
    public static String getPartnersUrl() {
        return HOST + "/app/partners.html?";
    }

    /** 隐私政策 */
    public static String getPrivacyUrl() {
        return HOST + "/app/policy.html?";
    }
}
