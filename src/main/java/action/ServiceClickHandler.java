/*
 * Turns a tap on a life-service grid cell into an Activity launch. getAllServices builds the fixed
 * catalogue of eight services and moves the caller's selected ones to the front. handleClick
 * resolves the tapped id to an Intent through getIntent, adds the title and, for the "more" cell,
 * the selected ids, then starts the screen. Ids are plain strings, so callers must use these
 * constants for the switch in getIntent to match.
 */
package action;

import android.app.Activity;
import android.content.Intent;

import com.taltedex.calendar.lifeServices.HoroscopeFortuneActivity;
import com.taltedex.calendar.lifeServices.HoroscopePairingActivity;
import com.taltedex.calendar.lifeServices.HuangLiActivity;
import com.taltedex.calendar.lifeServices.LifeServiceActivity;

import java.util.ArrayList;
import java.util.List;

import model.ServiceItem;

/**
 * “我的”页生活服务格子的点击：按服务 id 打开对应的页面。
 * “更多”打开全部生活服务的列表（LifeServiceActivity 不带页面参数时）。
 */
public class ServiceClickHandler {

    /**
     * Ids "1" to "8" are the catalogue entries; getIntent maps each to a screen, and
     * getAllServices uses the same ids.
     */
    public static final String ID_HOROSCOPE = "1";
    public static final String ID_PAIRING = "2";
    public static final String ID_HUANGLI = "3";
    public static final String ID_SSQ = "4";
    public static final String ID_DLT = "5";
    public static final String ID_BANK_GOLD = "6";
    public static final String ID_EXCHANGE_GOLD = "7";
    public static final String ID_FUTURES = "8";
    /**
     * Not part of the catalogue returned by getAllServices; it only marks the grid's "more" cell.
     */
    public static final String ID_MORE = "more";

    /**
     * 全部生活服务：selectedIds（可为 null）里的排在前面，各自按 id 顺序
     */
    public static List<ServiceItem> getAllServices(List<String> selectedIds) {
        // Catalogue order here is the default order, and it is also the order kept within the
        // selected group and within the rest.
        List<ServiceItem> items = new ArrayList<>();
        items.add(service(ID_HOROSCOPE, "星座运势", "horoscope"));
        items.add(service(ID_PAIRING, "星座配对", "pairing"));
        items.add(service(ID_HUANGLI, "老黄历", "almanac"));
        items.add(service(ID_SSQ, "双色球", "ssq"));
        items.add(service(ID_DLT, "大乐透", "dlt"));
        items.add(service(ID_BANK_GOLD, "账户贵金属", "bank_gold"));
        items.add(service(ID_EXCHANGE_GOLD, "黄金行情", "gold"));
        items.add(service(ID_FUTURES, "期货行情", "futures"));
        // Selected items are collected by walking the catalogue, so their order follows the
        // catalogue, not selectedIds; e.g. selectedIds ["5", "2"] yields 2, 5, then 1, 3, 4, 6, 7,
        // 8. A null list selects nothing and the default order is returned unchanged.
        List<ServiceItem> selected = new ArrayList<>();
        for (ServiceItem item : items) {
            if (selectedIds != null && selectedIds.contains(item.getId())) {
                selected.add(item);
            }
        }
        // Remove-then-insert at index 0 moves the selected group to the front while the unselected
        // items keep their relative order.
        items.removeAll(selected);
        items.addAll(0, selected);
        return items;
    }

    /**
     * Builds one catalogue entry from an id, a display name and an English key; other ServiceItem
     * fields stay at their defaults.
     */
    private static ServiceItem service(String id, String name, String enName) {
        ServiceItem item = new ServiceItem();
        item.setId(id);
        item.setName(name);
        item.setEnName(enName);
        return item;
    }

    /**
     * 打开所点服务的页面，服务名作为页面标题（"title"）。selectedIds、services、selectedNames 是格子当前的
     * 已选 id、条目与已选名称；“更多”把已选 id 交给列表页，使已选的服务排在前面。认不出的 id 不打开任何页面。
     */
    public static void handleClick(Activity activity, ServiceItem item, ArrayList<String> selectedIds,
                                   List<ServiceItem> services, List<String> selectedNames) {
        // A null item id returns here because the String switch in getIntent would throw
        // NullPointerException on null.
        if (activity == null || item == null || item.getId() == null) {
            return;
        }
        // getIntent returns null for an id it does not know, and the tap is then ignored.
        Intent intent = getIntent(activity, item.getId());
        if (intent == null) {
            return;
        }
        // Only the "more" list page gets the selected ids, so it can put them first. With a null
        // list it gets no extra and shows the default order.
        if (ID_MORE.equals(item.getId()) && selectedIds != null) {
            intent.putStringArrayListExtra(LifeServiceActivity.EXTRA_SELECTED_IDS, selectedIds);
        }
        // "\\n" in Java source is a backslash followed by n, not a newline. That two-character
        // sequence is stripped from the name so a title such as "双色\\n球" becomes "双色球". A null
        // name is passed as a null title.
        intent.putExtra("title", item.getName() == null ? null : item.getName().replace("\\n", ""));
        activity.startActivity(intent);
    }

    /**
     * 服务 id 对应的页面
     */
    public static Intent getIntent(Activity activity, String id) {
        // Precondition: id must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (id) {
            case ID_HOROSCOPE:
                return new Intent(activity, HoroscopeFortuneActivity.class);
            case ID_PAIRING:
                return new Intent(activity, HoroscopePairingActivity.class);
            case ID_HUANGLI:
                return new Intent(activity, HuangLiActivity.class);
            case ID_SSQ:
            case ID_DLT:
            case ID_BANK_GOLD:
            case ID_EXCHANGE_GOLD:
            case ID_FUTURES:
                // The five market and lottery services share one Activity and are told apart only
                // by EXTRA_SERVICE_ID.
                return new Intent(activity, LifeServiceActivity.class)
                        .putExtra(LifeServiceActivity.EXTRA_SERVICE_ID, id);
            case ID_MORE:
                // Same Activity as above but without EXTRA_SERVICE_ID, which the class comment
                // describes as the all-services list.
                return new Intent(activity, LifeServiceActivity.class);
            default:
                // Unknown ids give null, and callers must check for it before launching.
                return null;
        }
    }
}
