/*
 * Exercises the news panel against StubServer. ChannelTask fetches the channels,
 * ChannelPagerLayout builds one pager page per channel, and NewsListFragment2 or NewsListFragment
 * pulls pages of ten items into NewsCache. Background work is awaited with
 * XingZuoActivityTest.waitFor, which polls and idles the main looper. The tests check that pages
 * are appended in order, that a page recreated later or in another activity goes on after the
 * cached pages without repeats, that leaving during a load does not crash, and that a recreated
 * fragment keeps its channel.
 */
package com.taltedex.calendar.home;

import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.fragment.ChannelPagerLayout;
import com.taltedex.calendar.fragment.NewsListFragment;
import com.taltedex.calendar.fragment.NewsListFragment2;
import com.taltedex.calendar.view.swipe2refresh.RefreshDirection;
import com.taltedex.calendar.view.swipe2refresh.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.network.ChannelItem;
import app.network.ChannelTask;
import app.network.NewsItem;
import app.reminder.NewsCache;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsPanelTest {

    @Test
    public void channelsPagesAndPaging() throws Exception {
        // try-with-resources stops the stub server even when an assertion fails.
        try (StubServer server = StubServer.start()) {
            final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            activity.setTheme(R.style.AppTheme);
            final List<ChannelItem> channels = new ArrayList<>();
            // The ChannelTask callback adds the channels to the list, and waitFor polls until it
            // is no longer empty.
            new ChannelTask(activity, channels::addAll).execute();
            XingZuoActivityTest.waitFor(() -> !channels.isEmpty());
            assertTrue(channels.size() > 1);

            // 每个频道一页，首页加载第 1 页新闻并缓存
            ChannelPagerLayout panel = new ChannelPagerLayout(activity, activity.getSupportFragmentManager(), channels);
            FrameLayout root = new FrameLayout(activity);
            activity.setContentView(root);
            root.addView(panel);
            // Idling the looper lets the pager attach its fragments and start loading the first
            // channel.
            shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = panel.findViewById(R.id.view_pager);
            assertEquals(channels.size(), pager.getAdapter().getCount());
            final String typeId = channels.get(0).getTypeId();
            XingZuoActivityTest.waitFor(() -> NewsCache.getNews(activity, typeId) != null);
            final List<NewsItem> first = NewsCache.getNews(activity, typeId);
            assertEquals(10, first.size());

            // 上拉加载第 2 页，接在后面
            NewsListFragment2 page = (NewsListFragment2) activity.getSupportFragmentManager().getFragments().get(0);
            page.onRefresh(RefreshDirection.BOTTOM);
            XingZuoActivityTest.waitFor(() -> NewsCache.getNews(activity, typeId).size() == 20);
            List<NewsItem> both = NewsCache.getNews(activity, typeId);
            // The first item is still the same one after 20 are cached, so page 2 was appended
            // after page 1 rather than replacing it.
            assertEquals(first.get(0).getId(), both.get(0).getId());
            RecyclerView list = page.getView().findViewById(R.id.recycler_view);
            assertNotNull(list.getAdapter());
            assertEquals(20, list.getAdapter().getItemCount());
        }
    }

    /** 在 activity 里放一个新闻面板，等第一个频道的第 1 页取得并缓存，返回它的 ViewPager */
    private static ViewPager showPanel(final AppCompatActivity activity) throws Exception {
        activity.setTheme(R.style.AppTheme);
        final List<ChannelItem> channels = new ArrayList<>();
        new ChannelTask(activity, channels::addAll).execute();
        XingZuoActivityTest.waitFor(() -> !channels.isEmpty());
        ChannelPagerLayout panel = new ChannelPagerLayout(activity, activity.getSupportFragmentManager(), channels);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        final String typeId = channels.get(0).getTypeId();
        XingZuoActivityTest.waitFor(() -> NewsCache.getNews(activity, typeId) != null);
        return panel.findViewById(R.id.view_pager);
    }

    /** 频道页的视图被销毁后再回到它，列表里仍是缓存的那 10 条，不重复 */
    @Test
    public void swipingAwayAndBackKeepsEachNewsItemOnce() throws Exception {
        try (StubServer server = StubServer.start()) {
            ViewPager pager = showPanel(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
            // With ViewPager's default offscreen limit of one, showing page 2 destroys page 0's
            // view, and coming back rebuilds it.
            pager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            pager.setCurrentItem(0, false);
            shadowOf(Looper.getMainLooper()).idle();
            NewsListFragment2 page = (NewsListFragment2) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            RecyclerView list = page.getView().findViewById(R.id.recycler_view);
            // Still 10 after the rebuild, so rebinding the view did not append the cached items a
            // second time.
            assertEquals(10, list.getAdapter().getItemCount());
        }
    }

    /** 上拉加载还在路上时离开页面，回来的结果不让应用崩溃 */
    @Test
    public void leavingWhileAPageLoadsDoesNotCrash() throws Exception {
        try (StubServer server = StubServer.start()) {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
            ViewPager pager = showPanel(controller.get());
            NewsListFragment2 page = (NewsListFragment2) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            final SwipeRefreshLayout refresher = page.getView().findViewById(R.id.refresher);
            page.onRefresh(RefreshDirection.BOTTOM);
            // Refreshing must already be true right after the call, before the stub server
            // answers.
            assertTrue(refresher.isRefreshing());
            controller.pause().stop().destroy();
            // The activity is destroyed while the load is still pending. The test passes if the
            // late result is handled on the main looper without throwing, and the refresher stops.
            XingZuoActivityTest.waitFor(() -> !refresher.isRefreshing());
            assertFalse(refresher.isRefreshing());
        }
    }

    /** 缓存已有几页时新建频道页或首页新闻列表页（如重启应用），上拉取的是下一页，列表里的新闻不重复 */
    @Test
    public void pullAfterRestartGoesOnFromTheCachedPages() throws Exception {
        try (StubServer server = StubServer.start()) {
            final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            NewsListFragment2 page = (NewsListFragment2) ((FragmentPagerAdapter) showPanel(activity).getAdapter()).getItem(0);
            final String typeId = page.getArguments().getString("typeid");
            page.onRefresh(RefreshDirection.BOTTOM);
            XingZuoActivityTest.waitFor(() -> NewsCache.getNews(activity, typeId).size() == 20);

            // A new activity and panel start with 20 items already cached, so a pull must fetch
            // page 3 and bring the count to 30. The cache is read through the first activity's
            // context, so it is expected to outlive that activity.
            ViewPager pager = showPanel(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
            page = (NewsListFragment2) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
            page.onRefresh(RefreshDirection.BOTTOM);
            XingZuoActivityTest.waitFor(() -> NewsCache.getNews(activity, typeId).size() == 30);

            AppCompatActivity again = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            again.setTheme(R.style.AppTheme);
            // A plain NewsListFragment for the same channel must also go on from the 30 cached
            // items, to 40.
            NewsListFragment list = new NewsListFragment(typeId);
            again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
            list.onRefresh(RefreshDirection.BOTTOM);
            XingZuoActivityTest.waitFor(() -> NewsCache.getNews(activity, typeId).size() == 40);
            Set<String> ids = new HashSet<>();
            for (NewsItem item : NewsCache.getNews(activity, typeId)) {
                ids.add(item.getId());
            }
            // 40 distinct ids across four pulls means no page was fetched or stored twice.
            assertEquals(40, ids.size());
        }
    }

    /** 框架重建新闻列表页（如旋转屏幕）后，它仍是原来的频道，显示该频道缓存的新闻 */
    @Test
    public void recreatedNewsListKeepsItsChannel() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        List<NewsItem> cached = new Gson().fromJson("[{\"id\":\"a\",\"imageUrls\":[\"x\"]},{\"id\":\"b\",\"imageUrls\":[\"y\"]}]",
                new TypeToken<List<NewsItem>>() {
                }.getType());
        // Two items are saved as page 1 of channel "social" without any network.
        NewsCache.save(activity, "social", cached, 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsListFragment("social")).commitNow();
        // recreate destroys the activity and restores the fragment through the framework. The
        // restored fragment must still show the two cached "social" items.
        controller.recreate();
        NewsListFragment page = (NewsListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
