package app.calendar.card;

/**
 * 广告位卡片（type 3），只作标记。
 */
public class AdItem extends CalendarItem {
}
