/*
 * Builds the app's styled dialog from one layout that holds a title, a message, a single-choice
 * list and two buttons. AlertDialogBuilder collects texts and listeners through chained setters.
 * create() asks newDialog() for the instance, inflates the layout and hides each part left unset.
 * It then wires the list and buttons and sets the content at 85% of screen width. Subclass
 * builders override newDialog() to get their own dialog type with the same content.
 */
package com.taltedex.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;

/**
 * 应用统一样式的提示框：标题、内容、单选列表和"取消/确定"两个按钮。
 * 直接使用时调用方自己 setContentView；通过 AlertDialogBuilder 时由 builder 填好内容。
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 仿 AlertDialog.Builder 的链式构造器。按钮点击后先回调再关闭对话框；单选列表点击只回调。
     */
    public static class AlertDialogBuilder {

        protected final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        /**
         * -1 means no item starts checked; create() checks an item only when this is zero or more.
         */
        private int checkedItem = -1;
        private DialogInterface.OnClickListener itemListener;
        private DialogInterface.OnKeyListener keyListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The resource-id overloads resolve the string at once through the builder's context and
         * delegate to the String setter.
         */
        public AlertDialogBuilder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public AlertDialogBuilder setTitleText(String title) {
            return setTitle(title);
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        /**
         * A null text hides this button in create() even when a listener is given; a text with a
         * null listener gives a button that only dismisses.
         */
        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /**
         * The list is shown only when items is non-empty; a checkedItem below zero leaves every
         * row unchecked.
         */
        public AlertDialogBuilder setSingleChoiceItems(String[] items, int checkedItem,
                                                       DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /** 子类换成自己的对话框类型。 */
        protected CustomAlertDialog newDialog() {
            return new CustomAlertDialog(context, R.style.customAlertDialog);
        }

        /**
         * Each call makes a new dialog and inflates a fresh view, so one builder can produce
         * several dialogs that share the same listeners.
         */
        public CustomAlertDialog create() {
            final CustomAlertDialog dialog = newDialog();
            // Inflated with no parent; the layout params are supplied later through
            // setContentView.
            View view = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog, null);

            TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
            // TextUtils.isEmpty treats null and an empty string alike, so either one removes the
            // title view and its space.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }

            ListView listView = (ListView) view.findViewById(R.id.dialog_list);
            // A null or empty array hides the list entirely.
            if (items != null && items.length > 0) {
                listView.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_single_choice, items));
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    listView.setItemChecked(checkedItem, true);
                }
                // Item clicks report the position to itemListener but do not dismiss, so the
                // dialog stays open until a button or the caller closes it.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
            }

            // The button constant is passed along so one listener shared by both buttons can tell
            // them apart.
            bindButton(dialog, (TextView) view.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) view.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider sits between the two buttons, so it is hidden whenever either text is
            // unset.
            if (positiveText == null || negativeText == null) {
                view.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // 宽度取屏幕的 85%
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: on a screen 1080 pixels wide the content is 918 pixels wide, and its height
            // wraps the content.
            dialog.setContentView(view, new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.85f),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * A click runs the listener first and then dismisses, so the listener still sees the
         * dialog open; the dialog dismisses even when there is no listener.
         */
        private static void bindButton(final Dialog dialog, TextView button, CharSequence text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            // Only a null text hides the button; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
