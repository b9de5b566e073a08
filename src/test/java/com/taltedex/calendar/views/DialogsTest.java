/*
 * Builds the app's custom dialogs on a plain Robolectric activity and clicks their buttons. Each
 * listener call is recorded in a shared list, and its final string fixes both which callbacks fire
 * and their order. RatingDialog and CommentDialog are driven through listeners that override only
 * some callbacks. The CustomAlertDialog and CustomAlertDialog2 builders are checked for hiding an
 * empty title, showing the message text, dismissing and handling a single choice.
 */
package com.taltedex.calendar.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.CommentDialog;
import com.taltedex.calendar.view.CustomAlertDialog;
import com.taltedex.calendar.view.CustomAlertDialog2;
import com.taltedex.calendar.view.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a fresh test instance per method, so each test gets its own set-up activity
     * that gives the dialogs a window to attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void ratingAndCommentPromptsReportTheUsersChoice() {
        final List<String> calls = new ArrayList<String>();
        // MainTab 的评分提示：两个回调里由 MainTab 关闭对话框
        RatingDialog rating = new RatingDialog(activity, R.style.commentCustomDialog, new RatingDialog.RatingDialogListener() {
            @Override
            public void onRate() {
                calls.add("rate");
            }

            @Override
            public void onCommentClosed() {
                calls.add("closed");
            }
        });
        rating.show();
        // Both buttons are clicked on the same shown dialog in turn, adding rate and then closed.
        rating.findViewById(R.id.rating_go).performClick();
        rating.findViewById(R.id.rating_close).performClick();

        // MainTab 的写法：onLater + onHelp
        CommentDialog help = new CommentDialog(activity, R.style.commentCustomDialog, new CommentDialog.CommentDialogListener() {
            @Override
            public void onLater(boolean check) {
                calls.add("later:" + check);
            }

            @Override
            public void onHelp(boolean check) {
                calls.add("help:" + check);
            }
        });
        help.show();
        ((CheckBox) help.findViewById(R.id.comment_check)).setChecked(true);
        help.findViewById(R.id.comment_help).performClick();
        assertFalse(help.isShowing());

        // 倒数日详情的写法：onLater + onComment；日程详情的写法：onClose + onHelp
        CommentDialog comment = new CommentDialog(activity, R.style.commentCustomDialog, new CommentDialog.CommentDialogListener() {
            @Override
            public void onComment(boolean check) {
                calls.add("comment:" + check);
            }
        });
        comment.show();
        comment.findViewById(R.id.comment_help).performClick();
        CommentDialog close = new CommentDialog(activity, R.style.commentCustomDialog, new CommentDialog.CommentDialogListener() {
            @Override
            public void onClose(boolean check) {
                calls.add("close:" + check);
            }
        });
        close.show();
        close.findViewById(R.id.comment_later).performClick();

        assertEquals("[rate, closed, help:true, comment:false, close:false]", calls.toString());
    }

    @Test
    public void alertBuildersCallBackAndDismiss() {
        final List<String> calls = new ArrayList<String>();
        CustomAlertDialog dialog = new CustomAlertDialog.AlertDialogBuilder(activity)
                .setTitle("")
                .setMessage("确定删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calls.add("ok:" + which);
                    }
                })
                .setNegativeButton(R.string.views_cancel, null)
                .create();
        dialog.show();
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());

        // 重复日程的单选框：点选只记下选择，确定才关闭
        CustomAlertDialog choice = new CustomAlertDialog2.Builder(activity)
                .setTitle("此日程为重复日程")
                .setSingleChoiceItems(new String[]{"仅此一次", "全部"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        calls.add("item:" + which);
                    }
                })
                .setPositiveButton(R.string.views_ok, null)
                .create();
        choice.show();
        ListView list = (ListView) choice.findViewById(R.id.dialog_list);
        // Picking position 1 reports item 1 to the choice listener but leaves the dialog showing;
        // only the positive button, whose listener is null, dismisses it.
        shadowOf(list).performItemClick(1);
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.dialog_positive).performClick();
        assertFalse(choice.isShowing());
        // The order shows that the first dialog's positive click passes BUTTON_POSITIVE as which,
        // ahead of the item pick in the second dialog.
        assertEquals("[ok:" + DialogInterface.BUTTON_POSITIVE + ", item:1]", calls.toString());
    }
}
