/*
 * Lists the time periods passed in by the caller. onCreate reads the item list and the selected
 * index from the launching intent. setupRecyclerView hands both to a ShiChenAdapter, then calls
 * scrollToIndex to bring the selected item to the top of the list. The scroll listener only defers
 * to its superclass.
 */
package com.taltedex.calendar.huangli;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import app.calendar.card.CalendarItem;
import adapter.ShiChenAdapter;

/**
 * 时辰
 *
 */
public class ShiChenListActivity extends AppCompatActivity {

    ShiChenAdapter adapter;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    List<CalendarItem> shichenList = new ArrayList<>();

    int selectedIndex = 0;

    /**
     * Only the back button is bound here, and it closes the screen.
     */
    @OnClick({R.id.back_bt})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.back_bt:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setStatusBarColor(this, getResources().getColor(R.color.main_color));
        this.setContentView(R.layout.shichen_list_layout);
        ButterKnife.bind(this);
        // The "shichens" extra is cast to a list of CalendarItem; "sel" defaults to 0 when absent.
        shichenList = (List<CalendarItem>)getIntent().getSerializableExtra("shichens");
        selectedIndex = getIntent().getIntExtra("sel", 0);
        setupRecyclerView();
    }

    public void setupRecyclerView() {
        // The selected index goes to the adapter and also drives the initial scroll.
        adapter = new ShiChenAdapter(this, selectedIndex, shichenList);
        // Set the adapter for RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        // 监听滚动事件
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // This runs in onCreate before the first layout pass, when the list has no children. Both
        // visible positions are therefore RecyclerView.NO_POSITION (-1), and any non-negative
        // index takes the final branch, a direct jump with scrollToPosition.
        scrollToIndex(mRecyclerView, selectedIndex);
    }

    private int pendingScrollPosition;
    private boolean pendingScroll = false;
    /**
     * A value of 0 selects the animated smoothScrollBy in the in-range branch; any other value
     * selects the instant scrollBy.
     */
    private int smoothScrollEnabled = 0;
    /**
     * 滚动到指定位置Item的顶部
     * @param recyclerView 需要滚动的RecyclerView
     * @param position 需要滚动到的Item位置
     */
    private void scrollToIndex(RecyclerView recyclerView, int position) {

        // 获取布局管理器
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            // 获取当前可见范围
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            // Out-of-range targets are reached with scrollToPosition, which jumps without
            // animation.
            if (position < firstVisible) {

                // 目标在可见范围上方，直接滚动到顶部
                recyclerView.scrollToPosition(position);
            } else if (position <= lastVisible) {

                // 目标在可见范围内，计算相对偏移量
                int offset = position - firstVisible;
                if (offset >= 0 && offset < recyclerView.getChildCount()) {

                    View targetView = recyclerView.getChildAt(offset);
                    int scrollY = targetView.getTop();

                    if(smoothScrollEnabled == 0) {
                        recyclerView.smoothScrollBy(0, scrollY);
                    } else {
                        recyclerView.scrollBy(0, scrollY);
                    }
                }
            } else {

                // 目标在可见范围下方，先滚动到该位置，然后调整偏移量
                recyclerView.scrollToPosition(position);
                pendingScrollPosition = position;
                pendingScroll = true;
            }
        }
    }
}
