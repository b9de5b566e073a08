package app.network;

/**
 * 一个广告位的配置 (type 为 adhot / adbanner / adcard / advipnotify / advipimage); 未找到配置时为默认的关闭状态
 */
public class AdConfig {

    public String type = "";
    public boolean enabled;
    public String adId = "";
    public String adUrl = "";
    public String adName = "";

    public AdConfig() {
    }
}
