/*
 * Carries one zodiac sign's daily reading for the type 5 card as plain strings, with no parsing or
 * checks, plus an Intent held for the card.
 */
package app.calendar.card;

import android.content.Intent;

/**
 * 星座卡片（type 5）：星座名、日期范围、当日运势文字和星级（"0".."5"），以及事业、财富、健康、
 * 幸运色和幸运数字。
 */
public class ConstellationItem extends CalendarItem {

    private String name;
    private String dateRange;
    private String fortune;
    /**
     * Kept as text, so a reader must parse it before drawing stars; nothing here holds it to the
     * documented range.
     */
    private String starCount;
    private String career;
    private String wealth;
    private String health;
    private String luckyColor;
    /**
     * Lucky number is a string like the other fields, so it can hold any text.
     */
    private String luckyNumber;
    /**
     * Transient, so it is dropped when the item is serialized and is null after deserialization
     * until it is set again.
     */
    private transient Intent intent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public String getFortune() {
        return fortune;
    }

    public void setFortune(String fortune) {
        this.fortune = fortune;
    }

    public String getStarCount() {
        return starCount;
    }

    public void setStarCount(String starCount) {
        this.starCount = starCount;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getWealth() {
        return wealth;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getLuckyColor() {
        return luckyColor;
    }

    public void setLuckyColor(String luckyColor) {
        this.luckyColor = luckyColor;
    }

    public String getLuckyNumber() {
        return luckyNumber;
    }

    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
