package app.task;

/**
 * 与 com.taltedex.calendar.utils.DateUtils 是同一个工具 (静态方法经继承可用此名调用)
 */
public class DateUtils extends com.taltedex.calendar.utils.DateUtils {
}
