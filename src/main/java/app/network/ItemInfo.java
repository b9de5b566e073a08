package app.network;

/**
 * 反馈列表的一行: 地址 (作标题)、图标名 (作编号) 与排序值 (作背景图 id)
 */
public class ItemInfo {

    private String url;
    private String iconName;
    private int sortOrder;

    public ItemInfo(String url, String iconName, int sortOrder) {
        this.url = url;
        this.iconName = iconName;
        this.sortOrder = sortOrder;
    }

    public String getUrl() {
        return url;
    }

    public String getIconName() {
        return iconName;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
