/*
 * Builds and shows a popup of text items under an anchor view for the birthday or anniversary
 * list. Each show call rebuilds the layout and the PopupWindow, reading the saved sort order so
 * the check mark follows the latest choice. A tap dismisses the popup and then runs the item's
 * listener method. Any dismissal also reports onDismiss when a listener is set, so setMenuListener
 * must be called before show for callbacks to arrive.
 */
package menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

/**
 * 生日/纪念日列表右上角的菜单：新建、删除，生日列表另有导入和按时间/按名称排序
 * （当前的排序方式在偏好 birthday/sortWay，0 时间，1 名称，旁边显示勾）。
 */
public class BirthdayPopupMenu {

    /**
     * The sort callbacks also receive this menu instance.
     */
    public interface BirthdayMenuListener {
        void onCreateBirthday();

        void onDeleteBirthday();

        void onImportBirthday();

        void onSortByTime(BirthdayPopupMenu menu);

        void onSortByName(BirthdayPopupMenu menu);

        void onDismiss();
    }

    private final Context context;
    private final View anchor;
    private final boolean isBirthdayList;
    private BirthdayMenuListener listener;
    /**
     * Replaced on every show; it is null until the first show, which dismiss and isShowing allow
     * for.
     */
    private PopupWindow popup;

    public BirthdayPopupMenu(Context context, View anchor, boolean isBirthdayList) {
        this.context = context;
        this.anchor = anchor;
        this.isBirthdayList = isBirthdayList;
    }

    public void setMenuListener(BirthdayMenuListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // Only 0 and 1 draw a check mark; any other stored value leaves both sort items unchecked.
        int sortWay = context.getSharedPreferences("birthday", Activity.MODE_PRIVATE).getInt("sortWay", 0);

        addItem(layout, isBirthdayList ? "新建生日" : "新建纪念日", false, new Runnable() {
            public void run() {
                listener.onCreateBirthday();
            }
        });
        addItem(layout, isBirthdayList ? "删除生日" : "删除纪念日", false, new Runnable() {
            public void run() {
                listener.onDeleteBirthday();
            }
        });
        // Anniversary lists get only the create and delete items.
        if (isBirthdayList) {
            addItem(layout, "导入生日", false, new Runnable() {
                public void run() {
                    listener.onImportBirthday();
                }
            });
            addItem(layout, "按时间排序", sortWay == 0, new Runnable() {
                public void run() {
                    listener.onSortByTime(BirthdayPopupMenu.this);
                }
            });
            addItem(layout, "按名称排序", sortWay == 1, new Runnable() {
                public void run() {
                    listener.onSortByName(BirthdayPopupMenu.this);
                }
            });
        }

        // A focusable popup sized to its content, so it takes input until dismissed.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // Gravity.END aligns the popup's end edge with the anchor's end edge.
        popup.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    private void addItem(LinearLayout layout, String text, boolean checked, final Runnable action) {
        TextView item = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is 12 dp vertically and 24 dp horizontally; at density 2 that is 24 px and 48
        // px.
        int pad = (int) (12 * density);
        item.setPadding(2 * pad, pad, 2 * pad, pad);
        // Size 15 is in sp, the TextView default unit.
        item.setTextSize(15);
        item.setTextColor(0xFF333333);
        item.setText(text);
        item.setGravity(Gravity.CENTER_VERTICAL);
        if (checked) {
            // The check drawable goes at the right end of the item.
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.birthday_menu_dialog_sort_checked, 0);
            item.setCompoundDrawablePadding(pad);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the action runs, and the action is skipped when no
                // listener is set.
                dismiss();
                if (listener != null) {
                    action.run();
                }
            }
        });
        layout.addView(item);
    }
}
