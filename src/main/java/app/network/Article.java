/*
 * Gson fills these fields straight from the matching JSON keys and there are no setters, so a
 * field absent from the response stays null; e.g. an article without imageUrl returns null from
 * getImageUrl and callers must check.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

/**
 * 星座页下方的一篇文章（服务端星座数据的 articles 元素）。
 */
public class Article {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("date")
    private String date;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
