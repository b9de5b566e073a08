/*
 * Keeps the Activity passed at construction; no behavior is defined beyond holding it.
 */
package com.taltedex.calendar.task;

import android.app.Activity;

/**
 * "我的"页的分享帮助者, 绑定所在的 Activity
 */
public class ShareHelper {

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }
}
