/*
 * Holds the upcoming holidays for the type 6 card as a list of HolidayEntry values. Each entry has
 * a name, a date, a short text and an Intent.
 */
package app.calendar.card;

import android.content.Intent;

import java.util.Date;
import java.util.List;

/**
 * 节日卡片（type 6），最多三个即将到来的节日。
 */
public class HolidayCard extends CalendarItem {

    /**
     * Transient, so the list is lost on serialization and is null afterwards; HolidayEntry does
     * not implement Serializable. Nothing here limits the list's size.
     */
    private transient List<HolidayEntry> entries;

    public List<HolidayEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<HolidayEntry> entries) {
        this.entries = entries;
    }

    /**
     * 一个节日：名称、日期、简介（setSubtitle 与 setDescription 写同一个值）和点击打开的详情。
     */
    public static class HolidayEntry {

        private String name;
        private Date date;
        private String description;
        private Intent intent;

        public String getName() {
            return name;
        }

        /**
         * Returns the same name as getName.
         */
        public String getTitle() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Writes the same field as setDescription, so whichever of the two runs last sets the
         * value.
         */
        public void setSubtitle(String subtitle) {
            this.description = subtitle;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }
}
