/*
 * Connects HuangliModernActivity to its layout. The constructor looks up the recycler view, the
 * right column and the back button and stores them in the activity's fields. It then gives each of
 * the seven section labels a click listener that forwards to the activity's onClick. unbind
 * reverses this, clearing those fields and listeners so the views stop referencing the activity.
 */
package com.taltedex.calendar.huangli;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltedex.calendar.classic.R;

public class HuangliModernActivity_ViewBinding implements Unbinder {
    private HuangliModernActivity target;

    /**
     * Label views are kept only so that unbind can detach their listeners.
     */
    private View yijiItemView;
    private View chongshaItemView;
    private View pzbjItemView;
    private View taishenItemView;
    private View shiershenItemView;
    private View wuxingItemView;
    private View xingxiuItemView;

    @UiThread
    public HuangliModernActivity_ViewBinding(HuangliModernActivity target) {
        // Without an explicit root, views are searched from the window's decor view, which holds
        // the content set by setContentView, so this must run after the layout is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HuangliModernActivity_ViewBinding(final HuangliModernActivity target,
                                             View source) {
        this.target = target;

        View view;
        // A required lookup throws an exception naming the field when the id is absent or has the
        // wrong type, so a layout mismatch shows up at bind time.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.rightMenuLayout = Utils.findRequiredViewAsType(source, R.id.right_menu_layout, "field 'rightMenuLayout'", LinearLayout.class);
        target.backBt = Utils.findRequiredViewAsType(source, R.id.back_bt, "field 'backBt'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.yiji_item, "method 'onClick'");
        yijiItemView = view;
        // The debouncing listener drops extra clicks that arrive in quick succession and forwards
        // one to onClick, which branches on the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.chongsha_item, "method 'onClick'");
        chongshaItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.wuxing_item, "method 'onClick'");
        wuxingItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.taishen_item, "method 'onClick'");
        taishenItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.pzbj_item, "method 'onClick'");
        pzbjItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.shiershen_item, "method 'onClick'");
        shiershenItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.xingxiu_item, "method 'onClick'");
        xingxiuItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HuangliModernActivity target = this.target;
        // Clearing target first makes a second unbind call throw instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.rightMenuLayout = null;
        target.backBt = null;

        // Removing each listener drops the anonymous class that holds the activity, so the views
        // no longer keep it reachable.
        yijiItemView.setOnClickListener(null);
        yijiItemView = null;

        chongshaItemView.setOnClickListener(null);
        chongshaItemView = null;

        wuxingItemView.setOnClickListener(null);
        wuxingItemView = null;

        taishenItemView.setOnClickListener(null);
        taishenItemView = null;

        pzbjItemView.setOnClickListener(null);
        pzbjItemView = null;

        shiershenItemView.setOnClickListener(null);
        shiershenItemView = null;

        xingxiuItemView.setOnClickListener(null);
        xingxiuItemView = null;
    }
}
