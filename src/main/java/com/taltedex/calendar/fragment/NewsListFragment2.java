/*
 * Shows one news channel as a card list, filled first from a per-channel cache and then page by
 * page from the network. onActivityCreated reads the channel id from the arguments and then either
 * fills newsList from NewsCache or starts loadData. Pulls at either end go through onRefresh,
 * which advances page and calls loadData with the end that was pulled. loadData runs a
 * NewsPageTask whose callbacks merge the result into newsList, refresh the adapter and save the
 * list and page back to the cache. The page counter and the loadingMore flag are shared by these
 * steps, and a failed pull rolls both back.
 */
package com.taltedex.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.AVLoadingIndicatorView;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout;
import app.ui.adapter.NewsCardAdapter;
import app.reminder.NewsCache;
import indicator.LoadingIndicatorStyle;
import app.task.NetworkUtils;
import app.network.NewsPageTask;
import app.network.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Retry panel, shown only when a load fails or the device is offline while newsList is empty;
     * a tap restarts loading from page 1.
     */
    LinearLayout emptyLayout;
    SwipeRefreshLayout refresher;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicator;
    NewsCardAdapter adapter;
    ImageView backToTopButton;
    LinearLayoutManager layoutManager;

    View rootView;

    /**
     * Page number sent to NewsPageTask.load: it starts at 1, is restored from the cache, goes up
     * by one per pull and goes back down when that pull fails.
     */
    int page = 1;
    String typeId = "";
    /**
     * True from onRefresh until the request answers. It marks the pending page as a pull's, so
     * onFailure can undo the increment, and it keeps the centre loading indicator hidden during
     * pulls.
     */
    boolean loadingMore = false;
    private boolean scrollToPending;
    private int pendingPosition;

    /**
     * The same list object is given to NewsCardAdapter, so it is only changed in place with clear
     * and addAll, each time followed by notifyDataSetChanged.
     */
    List<NewsItem> newsList = new ArrayList<>();

    public static NewsListFragment2 newInstance(String typeId) {

        NewsListFragment2 fragment = new NewsListFragment2();
        Bundle args = new Bundle();
        args.putString("typeid", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The built view is kept and reused when onCreateView runs again. It is first detached
        // from its old parent, because a view that already has a parent cannot be added to another
        // one.
        if (rootView != null) {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.news_item_layout, container, false);

        loadingIndicator = rootView.findViewById(R.id.loading);
        LoadingIndicatorStyle indicatorStyle = new LoadingIndicatorStyle();
        loadingIndicator.setIndicator(indicatorStyle);
        loadingIndicator.hide();

        // 下拉刷新
        refresher = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        refresher.setDirection(RefreshDirection.BOTH);
        refresher.setColorSchemeColors(getContext().getResources().getColor(R.color.main_color), getContext().getResources().getColor(R.color.main_color));
        refresher.setOnRefreshListener(this);
        // list view
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        backToTopButton = rootView.findViewById(R.id.back_top);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToPosition(recyclerView, 0);
            }
        });


        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new NewsCardAdapter(getContext(), newsList);
        recyclerView.setAdapter(adapter);

        emptyLayout = rootView.findViewById(R.id.lay_content);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over at page 1 and clears loadingMore, so a failure does not lower
                // page and the centre indicator can show.
                page = 1;
                loadingMore = false;
                loadData(RefreshDirection.BOTTOM);
            }
        });

        if (getArguments() != null) {
            typeId = getArguments().getString("typeid");
        }

        // A non-empty cache is shown without any request: for example, 20 cached items replace
        // newsList and page comes back from the cache. An empty or missing cache instead triggers
        // a first load that is appended at the bottom.
        List<NewsItem> list = NewsCache.getNews(getContext(), typeId);
        if (list != null && list.size() > 0) {
            newsList.clear();
            newsList.addAll(list);
            // The page goes on from the cached pages, unless a pull still on its way holds it.
            if (!loadingMore) {
                page = NewsCache.loadPage(getContext(), typeId);
            }
            adapter.notifyDataSetChanged();
        } else {

            loadData(RefreshDirection.BOTTOM);

        }
    }

    @Override
    public void onRefresh(RefreshDirection direction) {

        refresher.setRefreshing(true);

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            refresher.setRefreshing(false);
            return;
        }
        loadingMore = true;
        // Each pull asks for the next page, whichever end was pulled. With page 3 restored from
        // the cache, a pull requests page 4, and onFailure puts it back to 3.
        page++;
        loadData(direction);

    }

    List<NewsItem> tempList = new ArrayList<>();

    /**
     * Requests the current page for typeId; direction decides whether the result goes below or
     * above the items already shown.
     */
    private void loadData(RefreshDirection direction) {

        emptyLayout.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {

            if (newsList == null || newsList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            return;

        }

        if (!loadingMore) {
            if (newsList == null || newsList.size() == 0) {
                loadingIndicator.show();
            }
        }

        NewsPageTask task = new NewsPageTask(getContext(), false, new NewsPageTask.NewsPageListener() {

            @Override
            public void onFailure() {

                // The callback can arrive after the fragment has left its activity, when
                // getActivity is null and no toast can be built.
                if (getActivity() != null) {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                }
                if (loadingMore) {
                    page--;
                    loadingMore = false;
                }

                if (loadingIndicator != null) {
                    loadingIndicator.hide();
                }
                if (refresher != null) {
                    refresher.setRefreshing(false);
                }
                if (newsList == null || newsList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onSuccess(List<NewsItem> list) {

                loadingMore = false;
                if (loadingIndicator != null) {
                    loadingIndicator.hide();
                }
                if (refresher != null) {
                    refresher.setRefreshing(false);
                }

                if (list != null) {

                    // BOTTOM appends the new items. Any other direction puts them first, using
                    // tempList as a reused buffer: with newsList [a, b] and a result [c], tempList
                    // becomes [c, a, b] and is copied back into newsList.
                    if (direction == RefreshDirection.BOTTOM) {
                        newsList.addAll(list);
                    } else {

                        tempList.clear();
                        tempList.addAll(list);
                        tempList.addAll(newsList);
                        newsList.clear();
                        newsList.addAll(tempList);

                    }

                    adapter.notifyDataSetChanged();

                    // The whole merged list is cached with its page, so onActivityCreated can show
                    // it without a network request next time and go on from the next page.
                    if (getContext() != null) {
                        NewsCache.saveNews(getContext(), typeId, newsList, page);
                    }
                }

                if ((list == null || list.size() == 0) && getActivity() != null) {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                }
            }
        });

        task.load(typeId, page);

    }

    /**
     * recyclerView滚动监听
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // findFirstVisibleItemPosition is above 0 only once item 0 has scrolled fully out of
            // view, so the button shows only when there is somewhere to go back to.
            if (layoutManager.findFirstVisibleItemPosition() > 0) {
                backToTopButton.setVisibility(View.VISIBLE);
            } else {
                backToTopButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Chooses how to scroll by where position lies against the attached children. With items 5 to
     * 12 on screen, position 0 lies above them and goes to smoothScrollToPosition. Position 7 is
     * child 2, so the list is scrolled by that child's top and the item lands at the top edge. A
     * position past 12 goes to smoothScrollToPosition and is recorded in pendingPosition.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {

        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(
                recyclerView.getChildCount() - 1));
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
            pendingPosition = position;
            scrollToPending = true;
        }
    }

}
