/*
 * Plain data holder: two public string fields, no behavior or validation.
 */
package bean;

/**
 * "我的"页竖向轮播的一项：图片地址与点击链接。
 */
public class BannerItem {

    public String picUrl;
    public String clickUrl;
}
