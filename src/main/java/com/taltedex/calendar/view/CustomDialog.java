/*
 * Dialog type with the shared look; its Builder adds nothing, so create() returns a plain
 * CustomAlertDialog rather than a CustomDialog.
 */
package com.taltedex.calendar.view;

import android.content.Context;

/**
 * 分类、描述编辑页用的提示框，与 CustomAlertDialog 同一外观：
 * 直接构造时由调用方 setContentView，Builder 的用法与 AlertDialogBuilder 相同。
 */
public class CustomDialog extends CustomAlertDialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends CustomAlertDialog.AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
