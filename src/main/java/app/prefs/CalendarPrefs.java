/*
 * Holds many app-wide flags, counters, cached server metadata and ad settings in one "calendarPre"
 * SharedPreferences file, each key read and written through its own getter and setter. The only
 * method that reads two keys is getHolidayUpdateTime, which falls back from a per-year key to the
 * shared base key. Setters mix commit, which writes to disk before returning, and apply, which
 * updates memory at once and writes to disk in the background; readers in the same process see
 * either kind immediately. Many booleans default to true when unset, so a fresh or cleared file
 * reports those features on and first-run states pending.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarPrefs {

    /**
     * Public, so other classes can open the same file by this name; changing the text would leave
     * every saved value behind in the old file.
     */
    public final static String PREFS_NAME = "calendarPre";
    public final static String KEY_SHOW_NOTIFY = "show_notify";
    public final static String KEY_FIRST_OPEN_APP_TIME = "first_open_app_time";
    public final static String KEY_SHOW_NOTIFY_TIME = "show_notify_time";
    /**
     * The stored key text is spelled exactly as shown; changing it would make existing installs
     * read the default true again.
     */
    public final static String KEY_IS_FIRST_IN_CALENDAR = "isFirthInCalendar";
    public final static String KEY_OPEN_COUNT= "openCount";
    public final static String KEY_COMMENT = "comment";
    public final static String KEY_SHOW_COMMENT_DATE = "show_comment_date";
    public final static String KEY_HAS_BIRTH_LIST = "has_birth_list";
    /**
     * The hol keys are private, so the etag, last-modified and year values are reached only
     * through their accessors below.
     */
    private final static String KEY_HOL_LAST_MODIFIED = "hol_last_modified";
    private final static String KEY_HOL_ETAG= "hol_etag";
    private final static String KEY_HOL_DESC_LAST_MODIFIED = "hol_desc_last_modified";
    private final static String KEY_HOL_DESC_ETAG = "hol_desc_etag";
    private final static String KEY_HOL_DESC_YEAR = "hol_desc_year";
    public final static String KEY_SHOW_JIERI = "show_jieri";
    public final static String KEY_SHOW_HUANGLI = "show_huangli";
    public final static String KEY_SHOW_WEATHER = "show_weather";
    public final static String KEY_COUNTDOWN_TO_TOP_ID = "countdown_to_top_id";
    public final static String KEY_CURRENT_VERSION = "current_version";
    private final static String KEY_FIRST_SHOW_AD = "first_show_ad";
    private final static String KEY_FIRST_SHOW_BANNER_AD = "first_show_banner_ad";
    public final static String KEY_SHOW_AGREEMENT = "show_agreement";
    public final static String KEY_BANNER_AD_SHOW = "banner_ad_show";
    public final static String KEY_SCJ_BANNER_SHOW = "scj_banner_show";
    private final static String KEY_GDT_BANNER_SHOW = "gdt_banner_show";
    public final static String KEY_WARNING = "warning";
    public final static String KEY_HOLIDAY_UPDATE_TIME = "holiday_update_time";
    private final static String KEY_HOLIDAY_IMG_DATA = "holiday_img_data";
    public final static String KEY_GDT_KEY = "gdt_key";
    public final static String KEY_HOLI_UPDATE_TIME = "holi_update_time";
    public final static String KEY_SHOW_XINGZUO = "show_xingzuo";
    public final static String KEY_OAID = "oaid";
    public final static String KEY_HAS_WRITE_EXTERNAL_STORAGE = "has_WRITE_EXTERNAL_STORAGE";
    public final static String KEY_HAS_READ_PHONE_STATE = "has_READ_PHONE_STATE";
    public final static String KEY_PERMISSION_SHOW = "permission_show";
    public final static String KEY_LOCATION_PERMISSION_SHOW = "location_permission_show";
    public final static String KEY_FIRST_SHOW_XINGZUO = "first_show_xingzuo";
    private final static String KEY_VERSION_CODE = "versionCode";
    public final static String KEY_AD_SETTING = "ad_setting";
    public final static String KEY_NEWS_SETTING = "news_setting";
    public final static String KEY_NEW_USER = "new_user";

    /**
     * Opened once in the constructor; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences prefs = null;

    public CalendarPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * 是否是新装用户
     */
    public boolean isNewUser() {
        // Defaults to true, so an install that never called setNewUser, or one after clear, counts
        // as new.
        return prefs.getBoolean(KEY_NEW_USER, true);
    }

    /**
     * 设置是否是新装用户
     */
    public void setNewUser(boolean flag) {
        // apply returns before the disk write finishes; the new value is visible to later reads in
        // this process right away.
        prefs.edit().putBoolean(KEY_NEW_USER, flag).apply();
    }

    /**
     * 设置‘是否显示活动’
     * @param isSet
     */
    public void setNewsSetting(boolean isSet) {
        prefs.edit().putBoolean(KEY_NEWS_SETTING,isSet).apply();
    }

    /**
     * 是否显示‘活动’
     */
    public boolean isNewsSetting() {
        // Both display switches default to true, so news and ads are on until a caller stores
        // false.
        return prefs.getBoolean(KEY_NEWS_SETTING, true);
    }

    /**
     * 设置‘是否显示广告’
     * @param isSet
     */
    public void setAdSetting(boolean isSet) {
        prefs.edit().putBoolean(KEY_AD_SETTING,isSet).apply();
    }

    /**
     * 是否显示‘显示广告’
     */
    public boolean isAdSetting() {
        return prefs.getBoolean(KEY_AD_SETTING, true);
    }


    /**
     * 设置接口所对应的版本号
     */
    public void setVersionCode(int versionCode) {
        // Written with commit, so the code is persisted before the call returns; getVersionCode
        // reads 0 when it was never set.
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
    }

    /**
     * 获取接口所对应的版本号
     */
    public int getVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, 0);
    }

    /**
     * 设置是否显示生肖、星座
     */
    public void setFirstShowXingzuo(boolean firstShowXingzuo) {
        prefs.edit().putBoolean(KEY_FIRST_SHOW_XINGZUO, firstShowXingzuo).apply();
    }

    public boolean isFirstShowXingzuo() {
        // Reads true until setFirstShowXingzuo stores a value.
        return prefs.getBoolean(KEY_FIRST_SHOW_XINGZUO,true);
    }

    /**
     * 判断位置权限是否展示过
     */
    public boolean isLocationPermissionShow() {
        // Returns true until setLocationPermissionShow stores a value, so a fresh or cleared file
        // reads the same as a stored true.
        return prefs.getBoolean(KEY_LOCATION_PERMISSION_SHOW , true);
    }

    /**
     * 位置权限对话框展示后执行的方法
     */
    public void setLocationPermissionShow(boolean showed) {
        prefs.edit().putBoolean(KEY_LOCATION_PERMISSION_SHOW,showed).commit();
    }

    /**
     * 设置权限展示状态
     */
    public void setPermissionShow(boolean showed){
        prefs.edit().putBoolean(KEY_PERMISSION_SHOW ,showed).commit();
    }

    /**
     * 判断是有已经显示过权限申请对话框了
     */
    public boolean isPermissionShow(){
        // Also true when never set, the same as the location flag above.
        return prefs.getBoolean(KEY_PERMISSION_SHOW ,true);
    }

    /**
     * 判断是否获取了READ_PHONE_STATE权限
     */
    public boolean isHasReadPhoneState() {
        // Both permission flags default to true when unset and report only what was last stored;
        // nothing here queries the system for the actual permission.
        return prefs.getBoolean(KEY_HAS_READ_PHONE_STATE ,true);
    }

    /**
     * 设置获取READ_PHONE_STATE权限
     */
    public void setHasReadPhoneState(boolean hasReadPhoneState) {
        prefs.edit().putBoolean(KEY_HAS_READ_PHONE_STATE ,hasReadPhoneState).apply();
    }

    /**
     * 判断是否获取了WRITE_EXTERNAL_STORAGE权限
     */
    public boolean isHasWriteExternalStorage() {
        return prefs.getBoolean(KEY_HAS_WRITE_EXTERNAL_STORAGE ,true);
    }

    /**
     * 设置获取WRITE_EXTERNAL_STORAGE权限
     */
    public void setHasWriteExternalStorage(boolean hasWriteExternalStorage) {
        prefs.edit().putBoolean(KEY_HAS_WRITE_EXTERNAL_STORAGE ,hasWriteExternalStorage).apply();
    }

    /**
     * 设置全局oaid
     */
    public void setOaid(String oaid) {
        prefs.edit().putString(KEY_OAID,oaid).apply();
    }

    /**
     * 获取oaid
     */
    public String getOaid() {
        // An empty string means no value has been stored yet.
        return prefs.getString(KEY_OAID,"");
    }

    /**
     * 获取显示通知的时间
     */
    public long getShowNotifyTime() {
        // 0 when never recorded; the unit is whatever the caller passed to setShowNotifyTime.
        return prefs.getLong(KEY_SHOW_NOTIFY_TIME, 0);
    }

    /**
     * 设置显示通知的时间
     */
    public void setShowNotifyTime(long time) {
        prefs.edit().putLong(KEY_SHOW_NOTIFY_TIME, time).apply();
    }

    /**
     * 设置是否显示通知
     */
    public void setShowNotify(boolean showNotify) {
        prefs.edit().putBoolean(KEY_SHOW_NOTIFY, showNotify).apply();
    }

    /**
     * 获取是否应该显示通知
     */
    public boolean isShowNotify() {
        // Off by default, unlike the almanac, weather and star-sign display switches below, which
        // default to on.
        return prefs.getBoolean(KEY_SHOW_NOTIFY, false);
    }

    /**
     * 获取是否显示老黄历
     */
    public boolean isShowHuangli() {
        return prefs.getBoolean(KEY_SHOW_HUANGLI, true);
    }

    /**
     * 设置是否显示老黄历
     */
    public void setShowHuangli(boolean hasCommentss) {
        prefs.edit().putBoolean(KEY_SHOW_HUANGLI, hasCommentss).apply();
    }
    /**
     * 获取是否显示天气接口
     */
    public boolean isShowWeather() {
        return prefs.getBoolean(KEY_SHOW_WEATHER, true);
    }

    /**
     * 设置是否显示天气接口
     */
    public void setShowWeather(boolean hasCommentss) {
        prefs.edit().putBoolean(KEY_SHOW_WEATHER, hasCommentss).apply();
    }

    /**
     * 获取是否显示星座
     */
    public boolean isShowXingzuo() {
        return prefs.getBoolean(KEY_SHOW_XINGZUO, true);
    }

    /**
     * 设置是否显示星座
     */
    public void setShowXingzuo(boolean hasCommentss) {
        prefs.edit().putBoolean(KEY_SHOW_XINGZUO, hasCommentss).apply();
    }

    /**
     * 评论的时候弹出日期
     */
    public void setShowCommentDate(long dataTime) {
        // Kept as a long under show_comment_date; getShowCommentDate returns 0 when nothing is
        // stored.
        prefs.edit().putLong(KEY_SHOW_COMMENT_DATE, dataTime).apply();
    }

    /**
     * 评论的时候弹出日期
     */
    public long getShowCommentDate() {
        return prefs.getLong(KEY_SHOW_COMMENT_DATE, 0);
    }

    /**
     * 记录生日的时候显示默认列表数据
     */
    public void setHasBirthList(boolean hasCommentss) {
        prefs.edit().putBoolean(KEY_HAS_BIRTH_LIST, hasCommentss).apply();
    }


    /**
     * 记录生日的时候是否显示默认列表数据
     */
    public boolean isHasBirthList() {
        // Defaults to false until setHasBirthList stores true.
        return prefs.getBoolean(KEY_HAS_BIRTH_LIST, false);
    }

    /**
     * 设置评论
     */
    public void setComment(boolean hasCommentss) {
        prefs.edit().putBoolean(KEY_COMMENT, hasCommentss).apply();
    }

    /**
     * 是否已经评论
     */
    public boolean isComment() {
        // Reads false until setComment(true) is stored.
        return prefs.getBoolean(KEY_COMMENT, false);
    }

    /**
     * 设置是否显示协议
     */
    public void setShowAgreement(boolean showAgreement) {
        // Written with commit so the agreement state is on disk before the call returns;
        // isShowAgreement reads true when unset.
        prefs.edit().putBoolean(KEY_SHOW_AGREEMENT,showAgreement).commit();
    }

    /**
     * 获取是否显示协议
     */
    public boolean isShowAgreement() {
        return prefs.getBoolean(KEY_SHOW_AGREEMENT, true);
    }

    /**
     * 设置打开日历次数
     */
    public void setOpenCount(int openCount) {
        // Stores only the count the caller passes; nothing here increments it, so callers read,
        // add and write the result back.
        prefs.edit().putInt(KEY_OPEN_COUNT, openCount).apply();
    }

    /**
     * 打开日历次数
     */
    public int getOpenCount() {
        return prefs.getInt(KEY_OPEN_COUNT, 0);
    }

    /**
     * 判断日历的首次启动
     */
    public boolean isFirstInCalendar() {
        return prefs.getBoolean(KEY_IS_FIRST_IN_CALENDAR, true);
    }

    /**
     * 日历的首次启动
     */
    public void setFirstInCalendar(boolean isFirstIn) {
        // Uses commit, unlike setFirstOpenAppTime's apply, so this flag is on disk before the call
        // returns.
        prefs.edit().putBoolean(KEY_IS_FIRST_IN_CALENDAR, isFirstIn).commit();
    }

    /**
     * 日历首次启动的时间
     */
    public void setFirstOpenAppTime(long time) {
        prefs.edit().putLong(KEY_FIRST_OPEN_APP_TIME, time).apply();
    }

    /**
     * 日历首次启动的时间
     */
    public long getFirstOpenAppTime() {
        // 0 means no first-open time has been recorded.
        return prefs.getLong(KEY_FIRST_OPEN_APP_TIME, 0);
    }

    /**
     * 节日信息的etag
     */
    public void setHolEtag(String etag) {
        prefs.edit().putString(KEY_HOL_ETAG, etag).apply();
    }

    /**
     * 节日信息的etag
     */
    public String getHolEtag() {
        // Each etag and last-modified getter returns an empty string when nothing is stored;
        // holiday and holiday-description values use separate keys, so updating one leaves the
        // other untouched.
        return prefs.getString(KEY_HOL_ETAG, "");
    }

    /**
     * 节日信息的lastModified
     */
    public void setHolLastModified(String lastModified) {
        prefs.edit().putString(KEY_HOL_LAST_MODIFIED, lastModified).apply();
    }

    /**
     * 节日信息的lastModified
     */
    public String getHolLastModified() {
        return prefs.getString(KEY_HOL_LAST_MODIFIED, "");
    }

    /**
     * 节日简介信息的etag
     */
    public void setHolDescEtag(String holDescEtag) {
        prefs.edit().putString(KEY_HOL_DESC_ETAG, holDescEtag).apply();
    }

    /**
     * 节日简介信息的etag
     */
    public String getHolDescEtag() {
        return prefs.getString(KEY_HOL_DESC_ETAG, "");
    }

    /**
     * 节日简介信息的lastModified
     */
    public void setHolDescLastModified(String lastModified) {
        prefs.edit().putString(KEY_HOL_DESC_LAST_MODIFIED, lastModified).apply();
    }

    /**
     * 节日简介信息的lastModified
     */
    public String getHolDescLastModified() {
        return prefs.getString(KEY_HOL_DESC_LAST_MODIFIED, "");
    }

    /**
     * 节日简介信息的年份
     */
    public void setHolDescYear(int year) {
        // Written with commit, while the matching etag and last-modified setters use apply.
        prefs.edit().putInt(KEY_HOL_DESC_YEAR, year).commit();
    }

    /**
     * 节日简介信息的年份
     */
    public int getHolDescYear() {
        // 0 when no year has been stored.
        return prefs.getInt(KEY_HOL_DESC_YEAR, 0);
    }

    /**
     * 是不是显示节日信息
     */
    public boolean isShowJieri() {
        return prefs.getBoolean(KEY_SHOW_JIERI, true);
    }

    /**
     * 是不是显示节日信息
     */
    public void setShowJieri(boolean showJieri) {
        prefs.edit().putBoolean(KEY_SHOW_JIERI, showJieri).apply();
    }

    /**
     * 获取当前置顶的倒数日id
     */
    public long getCountdownToTopId() {
        // -1 is returned when no id is stored; a new id replaces the previous one, so only one
        // pinned countdown is tracked.
        return prefs.getLong(KEY_COUNTDOWN_TO_TOP_ID, -1);
    }

    /**
     * 设置当前置顶的倒数日id
     */
    public void setCountdownToTopId(long id) {
        prefs.edit().putLong(KEY_COUNTDOWN_TO_TOP_ID, id).apply();
    }

    /**
     * 设置当前版本
     */
    public void setCurrentVersion(int version) {
        prefs.edit().putInt(KEY_CURRENT_VERSION, version).apply();
    }

    /**
     * 获取当前版本
     */
    public int getCurrentVersion() {
        // 0 when never set.
        return prefs.getInt(KEY_CURRENT_VERSION, 0);
    }

    /**
     * 设置横幅广告是否展示过
     * @param isShow
     */
    public void setBannerAdShow(boolean isShow){
        // All three banner flags read false when unset and are written with commit.
        prefs.edit().putBoolean(KEY_BANNER_AD_SHOW,isShow).commit();
    }

    /**
     * 横幅广告是否显示
     */
    public boolean isBannerAdShow(){
        return prefs.getBoolean(KEY_BANNER_AD_SHOW, false);
    }

    /**
     * 设置商创banner是否显示
     * @param isShow
     */
    public void setScjBannerShow(boolean isShow){
        prefs.edit().putBoolean(KEY_SCJ_BANNER_SHOW,isShow).commit();
    }

    /**
     * 商创banner是否显示
     */
    public boolean isScjBannerShow(){
        return prefs.getBoolean(KEY_SCJ_BANNER_SHOW, false);
    }

    /**
     * 设置广点通banner是否显示
     * @param isShow
     */
    public void setGdtBannerShow(boolean isShow){
        prefs.edit().putBoolean(KEY_GDT_BANNER_SHOW,isShow).commit();
    }

    /**
     * 广点通是否显示
     */
    public boolean isGdtBannerShow(){
        return prefs.getBoolean(KEY_GDT_BANNER_SHOW, false);
    }

    /**
     * 首次是否展示过广告
     * @param isShow
     */
    public void setFirstShowAd(boolean isShow) {
        prefs.edit().putBoolean(KEY_FIRST_SHOW_AD, isShow).apply();
    }

    /**
     * 是否首次展示过广告
     * @return
     */
    public boolean isFirstShowAd() {
        // Both first-ad flags read false when unset and are written with apply.
        return prefs.getBoolean(KEY_FIRST_SHOW_AD, false);
    }

    /**
     * 首次是否展示过Banner广告
     * @param isShow
     */
    public void setFirstShowBannerAd(boolean isShow) {
        prefs.edit().putBoolean(KEY_FIRST_SHOW_BANNER_AD, isShow).apply();
    }

    /**
     * 是否首次展示过Banner广告
     * @return
     */
    public boolean isFirstShowBannerAd() {
        return prefs.getBoolean(KEY_FIRST_SHOW_BANNER_AD, false);
    }

    /**
     * 设置警告标志
     * @param warning
     */
    public void setWarning(boolean warning) {
        prefs.edit().putBoolean(KEY_WARNING, warning).apply();
    }

    /**
     * 是否警告中
     */
    public boolean isWarning() {
        // Defaults to true, so a fresh or cleared file reports the warning state as on.
        return prefs.getBoolean(KEY_WARNING, true);
    }

    /**
     * holiday接口的更新时间
     */
    public void setHolidayUpdateTime(int year, String time) {
        // The key is the base name with the year's decimal digits appended, so year 5 is stored
        // under holiday_update_time5 and each year gets its own entry.
        prefs.edit().putString(KEY_HOLIDAY_UPDATE_TIME + year, time).apply();
    }

    /**
     * holiday接口的更新时间
     */
    public String getHolidayUpdateTime(int year) {
        // Each year keeps its own time. Until one is stored for the year, the single time stored
        // before years were kept apart is returned, else "". This key is separate from the one
        // behind getHoliUpdateTime.
        return prefs.getString(KEY_HOLIDAY_UPDATE_TIME + year, prefs.getString(KEY_HOLIDAY_UPDATE_TIME, ""));
    }

    /**
     *假日图片信息
     */
    public void setHolidayImgData(String data) {
        prefs.edit().putString(KEY_HOLIDAY_IMG_DATA, data).apply();
    }

    /**
     * 假日图片信息
     */
    public String getHolidayImgData() {
        // Empty string when nothing has been cached.
        return prefs.getString(KEY_HOLIDAY_IMG_DATA, "");
    }

    /**
     *广点通的key
     */
    public void setGdtKey(String key) {
        prefs.edit().putString(KEY_GDT_KEY, key).apply();
    }

    /**
     * 广点通的key
     */
    public String getGdtKey() {
        // Returns the literal text YOUR_GDT_APP_ID when no key has been saved.
        return prefs.getString(KEY_GDT_KEY, "YOUR_GDT_APP_ID");
    }

    /**
     * 清除
     */
    public void clear() {
        // Removes every key in calendarPre, including all per-year holiday times and the ad and
        // permission flags, so each getter returns its default afterwards; the write goes through
        // apply.
        prefs.edit().clear().apply();
    }

    /**
     * holiday接口的更新时间
     */
    public void setHoliUpdateTime(String time) {
        // One year-independent time under holi_update_time, kept apart from the per-year
        // holiday_update_time entries.
        prefs.edit().putString(KEY_HOLI_UPDATE_TIME, time).apply();
    }

    /**
     * holiday接口的更新时间
     */
    public String getHoliUpdateTime() {
        return prefs.getString(KEY_HOLI_UPDATE_TIME, "");
    }
}
