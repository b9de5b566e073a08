/*
 * Serves screens and receivers for birthday and anniversary records. Reads go through
 * BirthdayDao2, with reminder rows attached from BirthdayAlarmDao. Writes recompute each
 * reminder's next time, store it, and then call scheduleNextAlarms. That method finds the earliest
 * future reminder of each birthday and gives it to AlarmManager, one PendingIntent per birthday,
 * told apart by an intent category equal to the birthday id. Deletes remove reminder rows, cancel
 * that birthday's PendingIntent and broadcast ACTION_UPDATE.
 */
package app.birthday.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.taltedex.calendar.birthday.dao.BirthdayAlarmDao;
import com.taltedex.calendar.birthday.dao.BirthdayDao2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.birthday.Birthday;
import app.birthday.BirthdayAlarm;
import app.calendar.card.BirthdayItem;
import app.prefs.AlarmPrefs;

/**
 * 生日、纪念日及其提醒的统一入口：记录经 BirthdayDao2，提醒经 BirthdayAlarmDao，
 * 并把每个生日最近的一次提醒交给 AlarmManager（到点由 AlarmReceiver 处理）。
 * 提醒时间 = 生日当天的默认提醒时间（AlarmPrefs，午夜后的秒数）减去提前的分钟数。
 */
public class BirthdayAlarmScheduler {

    public static final String ACTION_NEXT_ALARM = "com.taltedex.calendar.action.birthday.nextalarm";
    public static final String ACTION_UPDATE = "com.taltedex.calendar.action.birthday.update";

    /**
     * One shared instance, always built on the application Context.
     */
    private static BirthdayAlarmScheduler instance;

    private final Context context;
    private final BirthdayDao2 birthdayDao;
    private final BirthdayAlarmDao alarmDao;

    private BirthdayAlarmScheduler(Context context) {
        this.context = context;
        birthdayDao = new BirthdayDao2(context);
        alarmDao = BirthdayAlarmDao.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot both build an instance. A caller whose application
     * Context differs from the held one gets a new instance.
     */
    public static synchronized BirthdayAlarmScheduler getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BirthdayAlarmScheduler(app);
        }
        return instance;
    }

    // ---------------------------------------------------------------- 记录

    /** 所有未删除的生日和纪念日，带上各自的提醒 */
    public List<Birthday> getAllBirthdays() {
        // The list form of withAlarms attaches reminders to every record BirthdayDao2 returns;
        // unlike the single-record form, it does not check the sync state.
        return withAlarms(birthdayDao.getAll());
    }

    public Birthday getBirthday(long id) {
        return withAlarms(birthdayDao.getById(id));
    }

    public Birthday findBirthday(String uuid) {
        return withAlarms(birthdayDao.getByUuid(uuid));
    }

    /** 落在这一天的生日（公历按公历月日，农历按农历月日） */
    public List<Birthday> getBirthdaysOn(Calendar date) {
        // Returned as the DAO gives them, with no reminders attached.
        return birthdayDao.getByDate(date);
    }

    public List<Birthday> getBirthdays(Calendar date) {
        return getBirthdaysOn(date);
    }

    public List<Birthday> getBirthdaysBetween(Calendar from, Calendar to) {
        return birthdayDao.getBetween(from, to);
    }

    /** 农历 year 年 month（从 1 起）月 day 日的农历生日 */
    public List<Birthday> getLunarBirthdays(int year, int month, int day) {
        return birthdayDao.getLunarOn(year, month, day);
    }

    /** 公历 year 年 month（从 1 起）月 day 日的公历生日 */
    public List<Birthday> getSolarBirthdays(int year, int month, int day) {
        return birthdayDao.getSolarOn(year, month, day);
    }

    /**
     * 按名字模糊搜索，每条记录一行，日期为它的下一次（今天算），标题如“张三 36岁生日”“结婚 5周年纪念日”。
     */
    public List<BirthdayItem> searchBirthdays(String keyword) {
        List<BirthdayItem> items = new ArrayList<>();
        Calendar today = Calendar.getInstance();
        // Each match is measured from today, so a birthday that falls today shows today's date.
        for (Birthday birthday : birthdayDao.searchByName(keyword)) {
            AlarmDayCalculator calculator = new AlarmDayCalculator(context, today, birthday);
            Calendar next = calculator.getNextDate();
            boolean memorial = birthday.getMemorial() == 1;
            // Years since the birth year, using the lunar year for lunar records; e.g. born 1988
            // with the next occurrence in 2024 gives 36. An unknown year (0) gives 0, and the
            // title then has no number.
            int count = birthday.getYear() > 0 ? calculator.getOccurrenceYear() - birthday.getYear() : 0;
            BirthdayItem item = new BirthdayItem();
            item.setId(birthday.getId());
            item.setType(8);
            item.setAnniversary(memorial);
            item.setTimeText(memorial ? "纪念日" : "生日");
            item.setAllDay(true);
            // The next occurrence at local midnight, from AlarmDayCalculator.getNextDate.
            item.setDateMillis(next.getTimeInMillis());
            String what = memorial ? (count > 0 ? count + "周年纪念日" : "纪念日")
                    : (count > 0 ? count + "岁生日" : "生日");
            item.setTitle(birthday.getName() + " " + what);
            items.add(item);
        }
        return items;
    }

    public void addBirthday(Birthday birthday) {
        // Set before insert so the stored ignore-year flag matches the year.
        markYear(birthday);
        long id = birthdayDao.insert(birthday);
        // The new row id must be on the record before saveAlarms, which copies it into each
        // reminder's birthdayId.
        birthday.setId(id);
        saveAlarms(birthday);
        scheduleNextAlarms();
    }

    public void updateBirthday(Birthday birthday) {
        markYear(birthday);
        birthdayDao.update(birthday);
        // Old reminder rows are removed and the pending alarm cancelled before the current
        // reminders are inserted again; scheduleNextAlarms then sets the alarm for the new
        // earliest time.
        alarmDao.deleteAlarms(birthday.getId());
        cancel(birthday.getId());
        saveAlarms(birthday);
        scheduleNextAlarms();
    }

    /**
     * 删除记录：未同步过的（状态 "n"）直接删掉，否则标记为 "d"；同时删除提醒、取消闹钟并广播更新。
     */
    public void deleteBirthday(long id) {
        Birthday birthday = birthdayDao.getById(id);
        // A record still in state "n" was never synced and is removed outright. Any other state
        // becomes "d", and withAlarms then hides the record. A record that is not found goes to
        // deleteById.
        if (birthday != null && !"n".equals(birthday.getSyncState())) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(BirthdayDao2.SYNC_STATE_COLUMN, "d");
            birthdayDao.updateById(id, values);
        } else {
            birthdayDao.deleteById(id);
        }
        alarmDao.deleteAlarms(id);
        cancel(id);
        // Sent twice: once as a plain broadcast and once addressed to the widget receiver
        // component by name.
        context.sendBroadcast(new Intent(ACTION_UPDATE));
        Intent intent = new Intent(ACTION_UPDATE);
        intent.setComponent(new ComponentName(context, "com.taltedex.calendar.receiver.WidgetReceiver"));
        context.sendBroadcast(intent);
    }

    /** 不知道年份（年份 0）的记录不显示年龄 */
    private void markYear(Birthday birthday) {
        // Year 0 or less gives 1, and any known year gives 0; e.g. 1990 gives 0.
        birthday.setIgnoreYear(birthday.getYear() <= 0 ? 1 : 0);
    }

    private void saveAlarms(Birthday birthday) {
        for (BirthdayAlarm alarm : birthday.getAlarms()) {
            alarm.setBirthdayId(birthday.getId());
            // Each reminder's next time is computed from now before insert; a reminder with no
            // future time gets Long.MAX_VALUE.
            alarm.setNextAlarm(new Date(nextAlarmTime(birthday, alarm)));
            alarmDao.insertAlarm(alarm);
        }
    }

    private Birthday withAlarms(Birthday birthday) {
        // Records marked "d" are hidden from single-record lookups, which return null just as for
        // a missing row.
        if (birthday == null || "d".equalsIgnoreCase(birthday.getSyncState())) {
            return null;
        }
        birthday.setAlarms(alarmDao.getAlarms(birthday.getId()));
        return birthday;
    }

    private List<Birthday> withAlarms(List<Birthday> birthdays) {
        for (Birthday birthday : birthdays) {
            birthday.setAlarms(alarmDao.getAlarms(birthday.getId()));
        }
        return birthdays;
    }

    // ---------------------------------------------------------------- 提醒

    public BirthdayAlarm getAlarm(long alarmId) {
        return alarmDao.getAlarm(alarmId);
    }

    /** 把这条提醒推到下一次（还没到的）提醒时间并保存 */
    public void updateAlarmNextTime(Birthday birthday, BirthdayAlarm alarm) {
        long next = nextAlarmTime(birthday, alarm);
        alarm.setNextAlarm(new Date(next));
        // Updates both the object and the stored row, so scheduleNextAlarms, which reads from the
        // DAO, sees the new time.
        alarmDao.updateNextAlarm(alarm.getId(), next);
    }

    /**
     * 下一次提醒的时刻：从今天起找生日的下一次，当天默认提醒时间减去提前的分钟数；
     * 若这一时刻已过，改用再下一次生日。
     */
    public long nextAlarmTime(Birthday birthday, BirthdayAlarm alarm) {
        // Default time is in seconds after midnight; e.g. 28800 is 08:00. With a 1440-minute
        // offset, the reminder fires at 08:00 the day before the occurrence.
        int time = new AlarmPrefs(context).getDefaultTime();
        long now = System.currentTimeMillis();
        Calendar from = Calendar.getInstance();
        // Tries up to three successive occurrences and returns the first whose reminder time is
        // still in the future; if none is, it returns Long.MAX_VALUE.
        for (int i = 0; i < 3; i++) {
            Calendar when = new AlarmDayCalculator(context, from, birthday).getNextDate();
            when.set(Calendar.HOUR_OF_DAY, time / 3600);
            when.set(Calendar.MINUTE, (time % 3600) / 60);
            when.set(Calendar.SECOND, 0);
            when.set(Calendar.MILLISECOND, 0);
            // The offset is cast to int and subtracted in minutes, so Calendar crosses day and
            // month borders by itself.
            when.add(Calendar.MINUTE, -(int) alarm.getBeforeMinutes());
            if (when.getTimeInMillis() > now) {
                return when.getTimeInMillis();
            }
            // The next search starts the day after this occurrence, so the calculator moves on to
            // the following year's date.
            from = new AlarmDayCalculator(context, from, birthday).getNextDate();
            from.add(Calendar.DATE, 1);
        }
        return Long.MAX_VALUE;
    }

    /**
     * 为每个有提醒的生日定好它最近的一次提醒；没有提醒的生日取消闹钟。
     */
    public void scheduleNextAlarms() {
        long now = System.currentTimeMillis();
        List<BirthdayAlarm> earliest = new ArrayList<>();
        for (BirthdayAlarm alarm : alarmDao.getAllAlarms()) {
            // Reminders already past, and those set to Long.MAX_VALUE (no future time), are
            // skipped. Every stored reminder must have a non-null nextAlarm here.
            long t = alarm.getNextAlarm().getTime();
            if (t <= now || t == Long.MAX_VALUE) {
                continue;
            }
            BirthdayAlarm current = null;
            // Keeps at most one reminder per birthday: the one with the smallest future time,
            // replacing an earlier pick when a sooner one is found.
            for (BirthdayAlarm e : earliest) {
                if (e.getBirthdayId() == alarm.getBirthdayId()) {
                    current = e;
                }
            }
            if (current == null) {
                earliest.add(alarm);
            } else if (t < current.getNextAlarm().getTime()) {
                earliest.remove(current);
                earliest.add(alarm);
            }
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (BirthdayAlarm alarm : earliest) {
            // The PendingIntent for a birthday is identified by its category, so setting it again
            // replaces that birthday's previous alarm, while different birthdays keep separate
            // alarms.
            am.set(AlarmManager.RTC_WAKEUP, alarm.getNextAlarm().getTime(), pendingIntent(alarm));
        }
    }

    /** 关机期间错过的提醒：直接推到下一次 */
    public void scheduleMissedAlarms() {
        long now = System.currentTimeMillis();
        for (BirthdayAlarm alarm : alarmDao.getAllAlarms()) {
            // Any reminder at or before now is moved to its next future time. Reminders of records
            // not found by id are left unchanged.
            if (alarm.getNextAlarm().getTime() <= now) {
                Birthday birthday = birthdayDao.getById(alarm.getBirthdayId());
                if (birthday != null) {
                    updateAlarmNextTime(birthday, alarm);
                }
            }
        }
    }

    /** 时间、时区或默认提醒时间改变后，重算所有提醒再重新定闹钟 */
    public void refreshAllAlarms() {
        // Only records from getAllBirthdays are recomputed, with reminders read fresh from the
        // DAO.
        for (Birthday birthday : getAllBirthdays()) {
            for (BirthdayAlarm alarm : birthday.getAlarms()) {
                updateAlarmNextTime(birthday, alarm);
            }
        }
        scheduleNextAlarms();
    }

    private void cancel(long birthdayId) {
        Intent intent = alarmIntent(birthdayId);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling a
        // birthday with no alarm set does nothing.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | immutable());
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
            pi.cancel();
        }
    }

    private PendingIntent pendingIntent(BirthdayAlarm alarm) {
        Intent intent = alarmIntent(alarm.getBirthdayId());
        Bundle bundle = new Bundle();
        // Extras do not affect PendingIntent matching; FLAG_UPDATE_CURRENT writes these new values
        // into the existing PendingIntent for this birthday.
        bundle.putLong("alarmId", alarm.getId());
        bundle.putLong("birthdayId", alarm.getBirthdayId());
        bundle.putLong("alarmTime", alarm.getNextAlarm().getTime());
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutable());
    }

    /** 每个生日一个 PendingIntent：以生日 id 作 category 区分 */
    private Intent alarmIntent(long birthdayId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.taltedex.calendar.birthday.receiver.AlarmReceiver"));
        intent.setAction(ACTION_NEXT_ALARM);
        // The category makes intents for different birthday ids distinct under
        // Intent.filterEquals, even though the action, component and request code are the same.
        intent.addCategory(String.valueOf(birthdayId));
        return intent;
    }

    private static int immutable() {
        // FLAG_IMMUTABLE exists only from API 23 on; earlier versions get no extra flag.
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
