/*
 * Relative layout that passes each size change to an optional SizeChangedListener and then stores
 * the new width and height through DeviceUtil.saveDisplaySize.
 */
package com.taltedex.calendar.nd;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taltedex.calendar.utils.DeviceUtil;

public class MainFrame extends RelativeLayout implements NestedScrollingChild {

    public MainFrame(Context context) {
        super(context);
    }

    /**
     * May stay null. The size is still saved on each change even when no listener is set.
     */
    public SizeChangedListener sizeListener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged2(w, h, oldw, oldh);
        }
        DeviceUtil.saveDisplaySize(getContext(), w, h);
    }

    public MainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Receives the same new and old sizes as onSizeChanged.
     */
    public interface SizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

}
