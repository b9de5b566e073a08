/*
 * Shows a rating invitation with three clickable views and forwards every click to the listener:
 * the close view calls onCommentClosed and the other two call onRate. The dialog never dismisses
 * itself, so the listener's callbacks must close it.
 */
package com.taltedex.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.taltedex.calendar.classic.R;

/**
 * 邀请用户去应用市场打五星好评的提示框。关闭由监听方负责（MainTab 在两个回调里 dismiss）。
 */
public class RatingDialog extends Dialog implements View.OnClickListener {

    public interface RatingDialogListener {
        void onRate();

        void onCommentClosed();
    }

    private final RatingDialogListener listener;

    public RatingDialog(Context context, int themeResId, RatingDialogListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_dialog_layout);
        findViewById(R.id.rating_go).setOnClickListener(this);
        findViewById(R.id.rating_stars).setOnClickListener(this);
        findViewById(R.id.rating_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the close view, whether the go button or the stars, counts as a
        // request to rate.
        if (v.getId() == R.id.rating_close) {
            listener.onCommentClosed();
        } else {
            listener.onRate();
        }
    }
}
