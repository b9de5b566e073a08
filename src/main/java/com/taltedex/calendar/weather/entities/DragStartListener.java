/*
 * Callback that is handed the RecyclerView row whose drag should begin.
 */
package com.taltedex.calendar.weather.entities;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
