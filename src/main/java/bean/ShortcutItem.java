/*
 * Plain data holder with public fields only; unset fields keep Java defaults of zero, false and
 * null.
 */
package bean;

/**
 * "我的"页快捷入口的一项（服务器下发）：图标、点击方式与链接，可选的分享内容。
 */
public class ShortcutItem {

    public int clickType;
    public String drawingUrl;
    public String clickUrl;
    public String localType;
    public String title;
    public boolean isShare;
    public String shareTitle;
    public String shareDesc;
    public String shareImg;
}
