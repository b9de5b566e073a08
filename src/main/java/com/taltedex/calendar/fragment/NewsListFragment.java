/*
 * Shows one news category in a RecyclerView, loading pages over the network through NewsPageTask
 * and keeping them in NewsCache. onCreateView builds the views and reads the category from the
 * arguments. It then either shows the cached list with its stored page number or requests the
 * first page. Each swipe in onRefresh advances page and calls loadNews, whose listener merges the
 * result into newsList, the list the adapter was built on, and saves it back to the cache. page
 * and loadingMore are shared by these calls, and a failed swipe moves page back so the same page
 * is asked for again.
 */
package com.taltedex.calendar.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.network.NewsPageTask;
import app.network.NewsItem;
import app.reminder.NewsCache;
import app.task.NetworkUtils;
import app.ui.adapter.NewsListAdapter;
import indicator.LoadingIndicatorStyle;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.view.AVLoadingIndicatorView;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout;
import com.taltedex.calendar.weather.view.WeatherBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends WeatherBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    SwipeRefreshLayout refreshLayout;
    AVLoadingIndicatorView loadingView;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;

    /**
     * Number of the last page requested; the first load asks for page 1.
     */
    int page = 1;
    String category = "";

    NewsListAdapter adapter;
    List<NewsItem> newsList = new ArrayList<>();
    /**
     * Scratch copy used only while new items are put ahead of the existing ones.
     */
    List<NewsItem> cachedList = new ArrayList<>();

    /**
     * True only between a swipe and its result; it keeps the spinner hidden and tells onFailure to
     * roll page back.
     */
    boolean loadingMore = false;

    /**
     * The category travels in the arguments under "category", so the no-arg constructor, which the
     * framework uses when it recreates the fragment, gets it back in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public NewsListFragment(String category) {
        super();
        this.category = category;
        Bundle args = new Bundle();
        args.putString("category", category);
        setArguments(args);
    }

    public NewsListFragment() {
        super();
    }

    /**
     * 加载信息
     */
    private void loadNews(final RefreshDirection direction) {
        // Hidden at the start of every load and shown again only if there are still no items.
        emptyLayout.setVisibility(View.GONE);
        /**
         * 检测网络
         */
        if (!NetworkUtils.isNetworkAvailable(getContext())) {

            if (newsList == null || newsList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            Toast.makeText(
                    getContext(),
                    getActivity().getResources().getString(R.string.please_check_network_status),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The full-screen spinner appears only for a first load into an empty list.
        if (loadingMore == false) {
            if (newsList == null || newsList.size() == 0) {
                loadingView.show();
            }
        }

        NewsPageTask task = new NewsPageTask(getContext(), false, new NewsPageTask.NewsPageListener() {
            @Override
            public void onFailure() {
                if (getActivity() != null)
                    Toast.makeText(
                            getContext(),
                            getActivity().getResources().getString(R.string.please_check_network_status),
                            Toast.LENGTH_LONG).show();
                // Undoes the page++ from onRefresh, e.g. page 3 goes back to 2 so the next swipe
                // asks for 3 again.
                if (loadingMore) {
                    page--;
                    loadingMore = false;
                }
                if (loadingView != null)
                    loadingView.hide();
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);

                if (newsList == null || newsList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(List<NewsItem> mList) {
                loadingMore = false;
                if (loadingView != null)
                    loadingView.hide();
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);


                // BOTTOM appends; any other direction puts the new items first, e.g. existing [A,
                // B] and result [C] give [C, A, B], using cachedList because newsList is cleared
                // before refilling.
                if (mList != null) {
                    if (direction == RefreshDirection.BOTTOM)
                        newsList.addAll(mList);
                    else {
                        cachedList.clear();
                        cachedList.addAll(newsList);
                        newsList.clear();
                        newsList.addAll(mList);
                        newsList.addAll(cachedList);
                    }


                    adapter.notifyDataSetChanged();


                    // Saved with the current page, so onCreateView can resume from it after the
                    // fragment is recreated.
                    if (getContext() != null)
                        NewsCache.save(getContext(), category, newsList, page);
                }
                if ((mList == null || mList.size() == 0) && getActivity() != null) {
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Results come back only through the listener above, which is why it checks getActivity
        // before showing toasts.
        task.request(category, page);

    }


    @Override
    public void onRefresh(RefreshDirection direction) {
        // The indicator is shown at once and turned off again here if there is no network, or by
        // the listener otherwise.
        refreshLayout.setRefreshing(true);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(
                    getContext(),
                    getActivity().getResources().getString(R.string.please_check_network_status),
                    Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
            return;
        }

        // Marks this as a swipe load, so a cached page 2 makes the next request page 3.
        loadingMore = true;
        page++;
        loadNews(direction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.news_item_layout, container, false);
        loadingView = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading);
        loadingView.setIndicator(new LoadingIndicatorStyle());
        loadingView.hide();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresher);
        // Pulls come from the bottom edge, so each swipe loads the next page onto the end of the
        // list.
        refreshLayout.setDirection(RefreshDirection.BOTTOM);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.main_color), getContext().getResources().getColor(R.color.main_color));
        refreshLayout.setOnRefreshListener(this);

        adapter = new NewsListAdapter(getContext(), newsList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                // Fixes the list to three rows: the first row is measured and its height tripled,
                // e.g. a 90 px row gives 270 px; with no children yet the default measuring is
                // used.
                if (getChildCount() > 0) {
                    View view = recycler.getViewForPosition(0);
                    measureChild(view, widthSpec, heightSpec);
                    // 高度固定为三条的高度
                    setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), view.getMeasuredHeight() * 3);
                } else {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }

        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.lay_content);
        emptyLayout.setVisibility(View.GONE);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts over from page 1; the empty view is shown only when newsList is empty, so
                // the result fills a fresh list.
                page = 1;
                loadingMore = false;
                loadNews(RefreshDirection.BOTTOM);
            }
        });


        if (getArguments() != null) {
            category = getArguments().getString("category");
        }
        // A non-empty cache is shown without any network request.
        List<NewsItem> cache = NewsCache.load(getContext(), category);
        if (cache != null && cache.size() > 0) {
            newsList.addAll(cache);
            // A pull goes on from the page after the cached ones.
            page = NewsCache.loadPage(getContext(), category);
            adapter.notifyDataSetChanged();

        } else {
            // With no cache, page is still 1 and loadingMore false, so the spinner shows and a
            // failure leaves page unchanged.
            loadNews(RefreshDirection.BOTTOM);
        }


        return rootView;

    }

}
