/*
 * Dialog type whose Builder overrides newDialog() and so produces CustomAlertDialog2 instances
 * with the same layout and behavior as AlertDialogBuilder.
 */
package com.taltedex.calendar.view;

import android.content.Context;

import com.taltedex.calendar.classic.R;

/**
 * 带单选列表的提示框（重复日程的删除、标记选项等），与 CustomAlertDialog 同一外观。
 */
public class CustomAlertDialog2 extends CustomAlertDialog {

    public CustomAlertDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends CustomAlertDialog.AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomAlertDialog newDialog() {
            return new CustomAlertDialog2(context, R.style.customAlertDialog);
        }

        @Override
        public CustomAlertDialog2 create() {
            // The cast holds because create() gets its instance from the overridden newDialog(),
            // which returns a CustomAlertDialog2.
            return (CustomAlertDialog2) super.create();
        }
    }
}
