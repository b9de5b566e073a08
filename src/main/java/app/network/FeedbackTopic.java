/*
 * Immutable value holder: the constructor sets all three fields and no method changes them
 * afterwards; backgroundRes holds an Android resource id.
 */
package app.network;

/**
 * 反馈列表的一行: 标题、编号与背景图 id
 */
public class FeedbackTopic {

    private String title;
    private String number;
    private int backgroundRes;

    public FeedbackTopic(String title, String number, int backgroundRes) {
        this.title = title;
        this.number = number;
        this.backgroundRes = backgroundRes;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
