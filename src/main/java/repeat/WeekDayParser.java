/*
 * Turns a weekday code string into Calendar day numbers.
 */
package repeat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 解析 "MON:WED:FRI" 形式的星期串。
 */
public class WeekDayParser {

  private static final String[] CODES = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

  /**
   * 返回 Calendar.DAY_OF_WEEK 的值（周日 = 1），按出现顺序且不重复；null 或空串得到空列表。
   */
  public static List<Integer> parseWeekDays(String weekDays) {
    List<Integer> list = new ArrayList<Integer>();
    if (weekDays == null) {
      return list;
    }
    // Splits on ":" or ",", trims and upper-cases each part, skips unknown codes and ignores
    // repeats. For example, "mon, wed:MON" gives [2, 4], and "" gives an empty list.
    for (String part : weekDays.split("[:,]")) {
      String code = part.trim().toUpperCase();
      for (int i = 0; i < CODES.length; i++) {
        if (CODES[i].equals(code) && !list.contains(i + Calendar.SUNDAY)) {
          list.add(i + Calendar.SUNDAY);
        }
      }
    }
    return list;
  }
}
