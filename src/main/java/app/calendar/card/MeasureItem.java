/*
 * Holds the entries of the type 14 tool card: one top article, one bottom article, a list of the
 * rest and a loaded flag. The card's name is the inherited title. Article is Serializable and none
 * of these fields is transient, so all of them are written when the card is serialized.
 */
package app.calendar.card;

import java.io.Serializable;
import java.util.List;

/**
 * 测算工具卡片（type 14）。title → getName，loaded → isDisplayed，顶部文章（type "1"）→ getDream，
 * 底部文章（type "2"）→ getBazi，其余文章 → getImages。
 */
public class MeasureItem extends CalendarItem {

    private boolean loaded;
    private Article topArticle;
    private Article bottomArticle;
    private List<Article> articles;

    public String getName() {
        return getTitle();
    }

    public boolean isDisplayed() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Article getDream() {
        return topArticle;
    }

    /**
     * Replaces any earlier top article, since only one is kept.
     */
    public void addTopArticle(Article article) {
        this.topArticle = article;
    }

    public Article getBazi() {
        return bottomArticle;
    }

    /**
     * Replaces any earlier bottom article, since only one is kept.
     */
    public void addBottomArticle(Article article) {
        this.bottomArticle = article;
    }

    public List<Article> getImages() {
        return articles;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show
     * through getImages.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    /**
     * 一个测算入口：icon → getImageUrl，name → getName/getTitle，英文说明 → getDescription。
     */
    public static class Article implements Serializable {

        private String icon;
        private String url;
        private String name;
        /**
         * Read through getDescription; setEnglishDesc is its only setter.
         */
        private String englishDesc;

        public String getImageUrl() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return englishDesc;
        }

        public void setEnglishDesc(String englishDesc) {
            this.englishDesc = englishDesc;
        }
    }
}
