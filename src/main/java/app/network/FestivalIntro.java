/*
 * Gson builds the whole tree from the description JSON, and any missing key leaves its field null,
 * so readers must check cards, detail and tags before iterating. getCards and getCardInfos return
 * the same list reference.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 节日/节气的介绍（节日库 festivalDetail.festival_desc 中的 JSON）：
 * {"cards":[{"title":"…","detail":["…"],"tags":[{"title":"…","value":"…"}]}]}。
 * 第一张卡片的 tags 是简介表格，detail 是正文段落。
 */
public class FestivalIntro {

    @SerializedName("cards")
    private List<CardInfo> cards;

    public List<CardInfo> getCards() {
        return cards;
    }

    public List<CardInfo> getCardInfos() {
        return cards;
    }

    /** 一段介绍：标题、正文段落和表格项 */
    public static class CardInfo {

        @SerializedName("title")
        private String title;
        @SerializedName("detail")
        private List<String> detail;
        /**
         * Each tags element maps its title and value into one CardField, in the order of the JSON
         * array.
         */
        @SerializedName("tags")
        private List<CardField> tags;

        public String getTitle() {
            return title;
        }

        public List<String> getDetail() {
            return detail;
        }

        public List<CardField> getTags() {
            return tags;
        }
    }

    /** 表格中的一项：名称与内容 */
    public static class CardField {

        @SerializedName("title")
        private String title;
        @SerializedName("value")
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
