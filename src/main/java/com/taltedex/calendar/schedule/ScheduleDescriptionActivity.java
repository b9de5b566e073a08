/*
 * Edits a schedule item's free-text description. The text arrives under EXTRA_DES and, on save,
 * goes back under the same key with RESULT_OK; any other exit leaves the RESULT_CANCELED set in
 * initData. initViews loads the text, then attaches a watcher that caps it at MAX_LENGTH and sets
 * edited on the first change, which enables the save button. The back key is routed to the cancel
 * button, so both ask for confirmation once edited is true.
 */
package com.taltedex.calendar.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.StatusBarUtils;
import com.taltedex.calendar.view.CustomDialog;

/**
 * 事项详情编辑activity
 */
public class ScheduleDescriptionActivity extends AppCompatActivity {

    public static final String EXTRA_DES = "des";

    /**
     * Enforced in two places: the watcher trims input beyond it, and save refuses longer text with
     * a dialog. The watcher's dialog title states the same number.
     */
    private static final int MAX_LENGTH = 3000;

    private EditText textEdit; // 输入框

    private String originalDes; // 需要编辑的原始的内容

    private boolean edited; // 是否有编辑过了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_description_layout);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.main_color));

        initData();

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the key, so super does not finish the activity behind the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截点返回键
            View left = findViewById(R.id.left_text);
            left.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        // Default result, so leaving without saving reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        originalDes = getIntent().getStringExtra(EXTRA_DES);
    }

    private void initViews() {
        TextView tx = (TextView) findViewById(R.id.left_text);

        tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before either finishing or showing the confirmation dialog.
                hideKeyboard();
                if (edited) {
                    CustomDialog.Builder dialog = new CustomDialog.Builder(ScheduleDescriptionActivity.this);
                    dialog.setTitle(R.string.edit_des_cancellation)
                            .setMessage("本次编辑的内容将不保存")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    finish();
                                }
                            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                        }
                    }).create().show();
                    return;
                } else {
                    finish();
                }
            }
        });

        TextView rightText = (TextView) findViewById(R.id.right_text);

        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = textEdit.getText().toString();

                if (content != null) {
                    // Over-long text keeps the screen open with a reminder built from
                    // des_content_out_of_scope and MAX_LENGTH.
                    if (content.length() > MAX_LENGTH) {
                        String message = String.format(getString(R.string.des_content_out_of_scope), MAX_LENGTH);
                        CustomDialog.Builder dialog = new CustomDialog.Builder(
                                ScheduleDescriptionActivity.this);
                        dialog.setTitle(R.string.tixing).setMessage(message)
                                .setPositiveButton(R.string.alert_dialog_ok, null).create()
                                .show();

                        return;
                    }
                }

                Intent data = new Intent();
                data.putExtra(EXTRA_DES, content);
                setResult(RESULT_OK, data);
                finish();

                hideKeyboard();
            }
        });

        // 编辑信息
        textEdit = (EditText) findViewById(R.id.summary_text);
        textEdit.setCursorVisible(true);
        // The initial text is set before the watcher is added, so loading it does not count as an
        // edit.
        textEdit.setText(originalDes);
        textEdit.setSelection(textEdit.getText().length());
        textEdit.requestFocus();
        textEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence text;
            int startPos;
            int endPos;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                startPos = textEdit.getSelectionStart();
                endPos = textEdit.getSelectionEnd();

                if (text.length() > MAX_LENGTH) {
                    // Cuts the overflow that ends at the cursor: with 3010 characters and the
                    // cursor at 3010, it deletes 3000 to 3010 and puts the cursor at 3000.
                    int tempSelection = startPos - (text.length() - MAX_LENGTH);
                    s.delete(tempSelection, endPos);
                    textEdit.setText(s);
                    textEdit.setSelection(tempSelection);
                    CustomDialog.Builder dialog = new CustomDialog.Builder(ScheduleDescriptionActivity.this);
                    dialog.setTitle("字数上限3000字")
                            .setPositiveButton("我知道了", null).create().show();
                }

                if (!edited) {
                    edited = true;
                    TextView rightText = (TextView) findViewById(R.id.right_text);
                    rightText.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
                    rightText.setClickable(true);
                }
            }
        });

        // Reset after setup so only user edits enable saving.
        edited = false;

        // Comes after setOnClickListener, which makes the view clickable, so the next line is what
        // keeps save inactive until the first edit.
        rightText.setTextColor(getResources().getColor(R.color.white_4));
        rightText.setClickable(false); // 未修改前，保存不可用

    }

    /**
     * Uses textEdit's window token, so it must run after initViews has assigned textEdit.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
    }
}
