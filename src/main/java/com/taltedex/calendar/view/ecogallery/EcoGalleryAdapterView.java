/*
 * Abstract view group whose children come from an Adapter and which keeps one selected position.
 * Subclasses supply the adapter and the selected child view, update selectedPosition, and then
 * call fireSelectionChanged to notify the single registered listener. The listener gets
 * onNothingSelected when no position is selected or when the adapter is missing or empty.
 * Otherwise it gets onItemSelected with the child view and the adapter's item id.
 */
package com.taltedex.calendar.view.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由 Adapter 提供子视图、有一个"当前选中项"的视图组，选中项改变时通知 OnItemSelectedListener。
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    public interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    /**
     * Starts at INVALID_POSITION, which fireSelectionChanged reports as nothing selected until a
     * subclass stores a real index.
     */
    protected int selectedPosition = INVALID_POSITION;
    private OnItemSelectedListener onItemSelectedListener;

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** 选中项对应的子视图，没有时为 null。 */
    public abstract View getSelectedView();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /**
     * Does nothing when no listener is set; the item id is looked up with the same position that
     * is reported.
     */
    protected void fireSelectionChanged() {
        if (onItemSelectedListener == null) {
            return;
        }
        T adapter = getAdapter();
        if (selectedPosition == INVALID_POSITION || adapter == null || adapter.getCount() == 0) {
            onItemSelectedListener.onNothingSelected(this);
        } else {
            onItemSelectedListener.onItemSelected(this, getSelectedView(), selectedPosition,
                    adapter.getItemId(selectedPosition));
        }
    }
}
