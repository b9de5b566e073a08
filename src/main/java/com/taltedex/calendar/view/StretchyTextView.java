/*
 * Vertical layout holding a content TextView and a toggle link that collapse long text to four
 * lines. setContent resets to collapsed, lifts the line limit and, after the text is laid out,
 * runs updateState. updateState uses the line count to decide whether the toggle shows and which
 * limit applies. Clicking the toggle flips the state, lifts the limit again and reruns
 * updateState.
 */
package com.taltedex.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的长文本：默认显示前 MAX_LINES 行，超出时下方出现"展开/收起"。
 */
public class StretchyTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_LINES = 4;

    private final TextView contentText;
    private final TextView toggleText;
    private boolean expanded;

    public StretchyTextView(Context context) {
        this(context, null);
    }

    public StretchyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setLineSpacing(0, 1.2f);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleText = new TextView(context);
        toggleText.setGravity(Gravity.RIGHT);
        toggleText.setTextColor(0xff3d7fd6);
        toggleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(this);
        addView(toggleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String content) {
        expanded = false;
        contentText.setText(content);
        // Clears any limit left from earlier content before the line count is read.
        contentText.setMaxLines(Integer.MAX_VALUE);
        // 排版后才知道行数
        contentText.post(new Runnable() {
            @Override
            public void run() {
                updateState();
            }
        });
    }

    public void setContentTextSize(int sp) {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }

    private void updateState() {
        // At four lines or fewer the toggle hides and the text keeps the unlimited limit.
        if (contentText.getLineCount() <= MAX_LINES) {
            toggleText.setVisibility(GONE);
            return;
        }
        toggleText.setVisibility(VISIBLE);
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
        // The label offers the opposite action: collapse when expanded, expand when collapsed.
        toggleText.setText(expanded ? "收起" : "展开全文");
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Lifts the limit first, as setContent does, so updateState judges the text with no line
        // limit applied.
        contentText.setMaxLines(Integer.MAX_VALUE);
        updateState();
    }
}
