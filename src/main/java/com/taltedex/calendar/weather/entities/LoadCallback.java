/*
 * Callback pair: one hook when loading starts, one when it finishes.
 */
package com.taltedex.calendar.weather.entities;

public interface LoadCallback {
    public void onStarted();
    public void onFinished();
}
