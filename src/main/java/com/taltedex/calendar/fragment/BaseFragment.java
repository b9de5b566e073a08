/*
 * Base fragment for the app's pages. It holds page-index constants, plus a mode and a keyboard
 * flag that subclasses can set. It also provides keyboard helpers tied to the host activity, a
 * confirm dialog that closes the editor without saving, and empty hooks for subclasses. Every
 * helper reaches the activity through getActivity(), so each one needs the fragment to be attached
 * when it runs.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.CustomAlertDialog;

public class BaseFragment extends Fragment {


    /**
     * These indices follow the order in which ScheduleTabFragment adds its four pages, so a pager
     * position can be compared with them directly.
     */
    public final static int PAGE_COUNTDOWN = 0;
    public final static int PAGE_SCHEDULE = 1;
    public final static int PAGE_BIRTHDAY = 2;
    public final static int PAGE_MEMORIAL = 3;

    /**
     * Integer.MIN_VALUE marks a mode that was never assigned; nothing here sets it, so getMode
     * returns that value unless a subclass assigns one.
     */
    protected int mode = Integer.MIN_VALUE;

    /**
     * This class only reads the flag; keeping it current is left to subclasses.
     */
    protected boolean keyboardShown = false;

    public int getMode() {
        return mode;
    }

    public void hideKeyboard() {
        InputMethodManager in = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden from whichever view currently has focus in the activity, if any.
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
            in.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void hideEditTextKeyboard(EditText editText) {
        // A page that loaded no record built no field, so there is no keyboard to hide.
        if (editText == null) {
            return;
        }
        InputMethodManager in = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * editText must not be null, because the task is posted on it.
     */
    public void showKeyboardDelayed(EditText editText) {

        // The field runs the task on the main thread after 500 ms.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {

                // By the time the task runs, the fragment may have been detached, leaving no
                // activity to ask for the input service.
                if (getActivity() == null) {
                    return;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is shown for the given field.
                if (inputMethodManager != null) {
                    // SHOW_IMPLICIT marks the request as not made directly by the user, so the
                    // system may ignore it in some situations.
                    inputMethodManager.showSoftInput(editText,
                            InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);

    }

    /**
     * The hooks below do nothing here; subclasses override only the ones they need, so calling any
     * of them on a plain BaseFragment has no effect.
     */
    public void onShow() {

    }

    public void onHide() {

    }

    public void onDataChanged() {

    }

    /**
     * 编辑页标题栏的“删除”：问一句，确认后不保存，关闭编辑页
     */
    protected void confirmCloseWithoutSaving(int messageId, final EditText editText) {
        // Cancel passes no listener, so it only dismisses the dialog and the editor stays open.
        new CustomAlertDialog.AlertDialogBuilder(getActivity())
                .setMessage(messageId)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is closed before finish(), while the field's window token
                        // is still valid.
                        hideEditTextKeyboard(editText);
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create().show();
    }

    public void onThemeChanged() {

    }

    public String getPageTitle() {
        return null;
    }

    public String getPageSubtitle() {
        return null;
    }

    public void onUserVisible(boolean isVisibleToUser) {

    }

    public void onRefresh() {

    }

    public void onTextChanged2(String text) {

    }

    public void onTextSubmit(String text) {

    }

    public void onBack() {

    }

    public void onPrepare() {

    }

    public void onRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Passes a result back as a numeric code, an id and a string; nothing in this class calls it.
     */
    public interface ResultCallback {
        void onResult(int code, int resultId, String resultStr);
    }
}
