/*
 * Checks that CalendarDataSource reads system calendar events through a content provider
 * registered under the "com.android.calendar" authority, turns them into Schedule objects and
 * deletes them. A fake provider answers instance queries with one occurrence and event queries
 * with one weekly event, both in calendar 3. It records the last path segment of each delete URI
 * in the shared DELETED list. The test registers the provider, queries twice with different
 * calendar ids, deletes, and then checks both the provider's record and the broadcast sent
 * afterwards.
 */
package calendar.provider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.taltedex.calendar.scheduledata.entities.Schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataSourceTest {

  /**
   * One hour after class load, so the instance starts after the moment the test's query range
   * begins.
   */
  static final long BEGIN = System.currentTimeMillis() + 3600 * 1000L;
  /**
   * Static so the provider instance and the test see the same list; it is never cleared, so the
   * check on its first entry relies on the test's delete being the first one recorded.
   */
  static final List<String> DELETED = new ArrayList<String>();

  /** 系统日历提供者：一个日历里一个每周重复的事件，它的一个实例 */
  public static class FakeCalendarProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      String path = uri.getPath();
      // Instance row for event 7 in calendar 3, ending 1,800,000 ms after BEGIN, which the test
      // reads back as a duration of 1800 seconds.
      if (path.startsWith("/instances/when/")) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "event_id", "begin", "end", "calendar_id"});
        c.addRow(new Object[]{11L, 7L, BEGIN, BEGIN + 1800 * 1000L, 3L});
        return c;
      }
      // The event row supplies title, start and rule; FREQ=WEEKLY;BYDAY=MO,WE is what the test
      // expects to come out as repeat type 7 with weekdays "MON:WED".
      if (path.startsWith("/events")) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "calendar_id", "title", "dtstart", "allDay",
            "rrule", "eventTimezone"});
        c.addRow(new Object[]{7L, 3L, "体检", BEGIN, 0, "FREQ=WEEKLY;BYDAY=MO,WE", "Asia/Shanghai"});
        return c;
      }
      // Any other path gets no cursor at all.
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      // Only the last path segment is kept, so a delete on the event's URI is recorded as "7".
      DELETED.add(uri.getLastPathSegment());
      return 1;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void readsSystemEventsAsSchedulesAndDeletesThem() {
    Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.android.calendar");
    Application app = RuntimeEnvironment.getApplication();
    CalendarDataSource source = new CalendarDataSource(app);

    // Calendar id 3 matches the calendar_id of both fake rows; the later query with 4 must
    // therefore return nothing.
    List<Schedule> list = source.getSchedulesInRange(new Date(), new Date(BEGIN), new Long[]{3L});
    assertEquals(1, list.size());
    Schedule s = list.get(0);
    assertEquals("体检", s.getTitle());
    assertEquals(1, s.getFromType());
    assertEquals(7L, s.getEventId());
    assertEquals(BEGIN, s.getBeginDate().getTime());
    assertEquals(1800, s.getDuration());
    assertEquals(7, s.getRepeatType());
    assertEquals("MON:WED", s.getWeekDays());
    // 其他日历的事件不取
    assertTrue(source.getSchedulesInRange(new Date(), new Date(BEGIN), new Long[]{4L}).isEmpty());

    // Deleting must both reach the provider and send the schedule-update broadcast checked below.
    source.deleteEvent(7L);
    assertEquals("7", DELETED.get(0));
    Intent sent = shadowOf(app).getBroadcastIntents().get(0);
    assertEquals("com.taltedex.calendar.action.schedule.update", sent.getAction());
  }
}
