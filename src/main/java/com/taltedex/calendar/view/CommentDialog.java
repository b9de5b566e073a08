/*
 * Shows a help prompt with two buttons and a "don't show again" checkbox, and hands the checkbox
 * state to a listener the caller supplies. onCreate inflates the layout and routes both buttons to
 * onClick. onClick reads the checkbox, dismisses the dialog, then calls onComment for the help
 * button or onLater for the other button. Each default method forwards to its alternate name, so
 * an implementer overrides just one method of each pair.
 */
package com.taltedex.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.taltedex.calendar.classic.R;

/**
 * 使用帮助提示框："以后再说"和"查看帮助"两个按钮，外加"不再提示"勾选框。
 * 两个按钮都把勾选状态交给调用方，由调用方决定是否关闭此提示。
 */
public class CommentDialog extends Dialog implements View.OnClickListener {

    /**
     * 调用方按各自的叫法实现其一：第一个按钮 onLater / onClose，第二个按钮 onComment / onHelp。
     */
    public interface CommentDialogListener {

        /**
         * Forwards to onClose, so a listener that overrides only onClose still receives the first
         * button; if it overrides neither, the click does nothing.
         */
        default void onLater(boolean dontShowAgain) {
            onClose(dontShowAgain);
        }

        default void onClose(boolean dontShowAgain) {
        }

        default void onComment(boolean dontShowAgain) {
            onHelp(dontShowAgain);
        }

        default void onHelp(boolean dontShowAgain) {
        }
    }

    private final CommentDialogListener listener;
    private CheckBox checkBox;

    public CommentDialog(Context context, int themeResId, CommentDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog_layout);
        checkBox = (CheckBox) findViewById(R.id.comment_check);
        findViewById(R.id.comment_later).setOnClickListener(this);
        findViewById(R.id.comment_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        boolean checked = checkBox.isChecked();
        dismiss();
        // With no listener, the buttons still close the dialog.
        if (listener == null) {
            return;
        }
        // Any clicked view other than the help button counts as the first button.
        if (v.getId() == R.id.comment_help) {
            listener.onComment(checked);
        } else {
            listener.onLater(checked);
        }
    }
}
