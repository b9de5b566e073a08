/*
 * Gson maps the JSON keys to these fields for both the server reply and the local cache, so
 * renaming a SerializedName breaks both parsing the reply and reading entries already cached under
 * the old key.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一条新闻（服务端 JSON 与本地缓存同一格式）。已读记录存的是 id，getKey 读的也是它。
 */
public class NewsItem {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("source")
    private String source;
    @SerializedName("date")
    private String date;
    @SerializedName("url")
    private String url;
    /**
     * imageUrls is null when the JSON omits the key and may be empty; callers must check before
     * indexing.
     */
    @SerializedName("imageUrls")
    private List<String> imageUrls;

    public String getId() {
        return id;
    }

    public String getKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
