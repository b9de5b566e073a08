/*
 * Gson fills the five period objects and the article list by key. The outer getters carry topic
 * names but return whole periods, e.g. getWealth returns the month item, whose own getWealth gives
 * that month's wealth text. A period missing from the JSON comes back null from its getter.
 */
package app.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一个星座一页的运势数据（服务端 JSON 与本地缓存同一格式）：
 * {"today":{…},"tomorrow":{…},"week":{…},"month":{…},"year":{…},"articles":[…]}。
 * 星座页按 今天/明日/本周/本月/本年 的顺序依次以 getOverall、getLove、getCareer、getWealth、getHealth 取五个时段；
 * 首页卡片以 getHoroscope 取今天。
 */
public class XingZuoData {

    @SerializedName("today")
    private HoroscopeItem today;
    @SerializedName("tomorrow")
    private HoroscopeItem tomorrow;
    @SerializedName("week")
    private HoroscopeItem week;
    @SerializedName("month")
    private HoroscopeItem month;
    @SerializedName("year")
    private HoroscopeItem year;
    @SerializedName("articles")
    private List<Article> articles;

    /** 今天 */
    public HoroscopeItem getOverall() {
        return today;
    }

    /** 今天（首页卡片） */
    public HoroscopeItem getHoroscope() {
        return today;
    }

    /** 明日 */
    public HoroscopeItem getLove() {
        return tomorrow;
    }

    /** 本周 */
    public HoroscopeItem getCareer() {
        return week;
    }

    /** 本月 */
    public HoroscopeItem getWealth() {
        return month;
    }

    /** 本年 */
    public HoroscopeItem getHealth() {
        return year;
    }

    /**
     * articles is null when the key is absent and is not tied to any period.
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * 一个时段的运势：综合、爱情、事业、财富、健康的文字，各项星级（"0".."5"），幸运色、幸运数字、速配星座。
     */
    public static class HoroscopeItem {

        /**
         * The five text fields pair with the five score fields by topic: comprehensive goes with
         * overallScore, and the rest share their name prefix.
         */
        @SerializedName("comprehensive")
        private String comprehensive;
        @SerializedName("love")
        private String love;
        @SerializedName("career")
        private String career;
        @SerializedName("wealth")
        private String wealth;
        @SerializedName("health")
        private String health;
        /**
         * Scores are strings, not numbers, so a reader that needs a star count must parse them,
         * e.g. Integer.parseInt("4") gives 4, and must handle a missing or non-numeric value
         * first.
         */
        @SerializedName("overallScore")
        private String overallScore;
        @SerializedName("loveScore")
        private String loveScore;
        @SerializedName("careerScore")
        private String careerScore;
        @SerializedName("wealthScore")
        private String wealthScore;
        @SerializedName("healthScore")
        private String healthScore;
        /**
         * luckyNumber is text like the other fields, so "7" is taken from the JSON as given and
         * never converted to a number.
         */
        @SerializedName("luckyColor")
        private String luckyColor;
        @SerializedName("luckyNumber")
        private String luckyNumber;
        @SerializedName("matchSign")
        private String matchSign;

        public String getComprehensive() {
            return comprehensive;
        }

        public String getLove() {
            return love;
        }

        public String getCareer() {
            return career;
        }

        public String getWealth() {
            return wealth;
        }

        public String getHealth() {
            return health;
        }

        public String getOverallScore() {
            return overallScore;
        }

        public String getLoveScore() {
            return loveScore;
        }

        public String getCareerScore() {
            return careerScore;
        }

        public String getWealthScore() {
            return wealthScore;
        }

        public String getHealthScore() {
            return healthScore;
        }

        public String getLuckyColor() {
            return luckyColor;
        }

        public String getLuckyNumber() {
            return luckyNumber;
        }

        public String getMatchSign() {
            return matchSign;
        }
    }
}
