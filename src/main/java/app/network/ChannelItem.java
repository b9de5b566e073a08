/*
 * Gson builds instances through the no-arg constructor and fills both fields from the JSON keys,
 * leaving absent ones null; the two-argument constructor is for items created in code.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

/**
 * 新闻频道：typeId 为请求新闻页时的类别，title 为频道名（读取方用 getTitle 或 getName）。
 */
public class ChannelItem {

    @SerializedName("typeId")
    private String typeId;
    @SerializedName("title")
    private String title;

    public ChannelItem() {
    }

    public ChannelItem(String typeId, String title) {
        this.typeId = typeId;
        this.title = title;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }
}
