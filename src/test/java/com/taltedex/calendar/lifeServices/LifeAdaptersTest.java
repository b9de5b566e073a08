/*
 * Builds single rows from the life-service adapters on a bare Activity with a FrameLayout parent,
 * since no screen hosts them here. The list adapters are driven through getView, and the
 * RecyclerView adapters through bind, which creates and binds one holder by hand. Click listeners
 * record into lists, so the test can check both the clicked positions and the chosen item.
 */
package com.taltedex.calendar.lifeServices;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.adapter.CurrencySelectAdapter;
import com.taltedex.calendar.lifeServices.adapter.DreamGirdAdapter;
import com.taltedex.calendar.lifeServices.adapter.DreamListAdapter;
import com.taltedex.calendar.lifeServices.adapter.OilPriceAdapter;
import com.taltedex.calendar.lifeServices.adapter.PostCodeListAdapter;
import com.taltedex.calendar.lifeServices.adapter.TodayHistoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.CurrencyItem;
import model.CurrencySelectListener;
import model.HistoryItem;
import model.OilPriceItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Examples of the rows of the screens the tree has no host for: dream, postcode, oil price, history, currency. */
@RunWith(RobolectricTestRunner.class)
public class LifeAdaptersTest {

    @Test
    public void rowsShowTheirItems() {
        // A plain Activity supplies the themed context and resources the adapters inflate with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);

        FortuneInfo dream = new FortuneInfo();
        dream.setName("动物类");
        dream.setSummary("梦见老虎");
        dream.setContent("主有贵人相助");
        // A null convertView forces a fresh row to be inflated.
        View cell = new DreamGirdAdapter(Arrays.asList(dream), activity).getView(0, null, parent);
        assertEquals("动物类", LifeWait.text(cell, R.id.dream_type_text));
        // The 动物类 type is expected to get an icon background.
        assertNotNull(cell.findViewById(R.id.dream_type_icon).getBackground());
        View row = new DreamListAdapter(Arrays.asList(dream), activity).getView(0, null, parent);
        assertEquals("梦见老虎", LifeWait.text(row, R.id.tv_title));
        assertEquals("主有贵人相助", LifeWait.text(row, R.id.tv_des));

        KeyValue postcode = new KeyValue();
        postcode.setKey("上海市黄浦区");
        postcode.setValue("200001");
        row = new PostCodeListAdapter(Arrays.asList(postcode), activity).getView(0, null, parent);
        // Only the value, the postcode, is checked; it goes into tv_des.
        assertEquals("200001", LifeWait.text(row, R.id.tv_des));

        OilPriceItem oil = new OilPriceItem();
        oil.setCity("北京");
        oil.setPrice92("7.52");
        oil.setPrice95("8.01");
        oil.setPrice98("9.01");
        oil.setPrice0("7.21");
        final List<Integer> taps = new ArrayList<>();
        OilPriceAdapter oilAdapter = new OilPriceAdapter(activity, Arrays.asList(oil));
        // Both adapters record the clicked position into the same list.
        oilAdapter.setOnItemClickListener(taps::add);
        row = bind(oilAdapter, parent);
        assertEquals("8.01", LifeWait.text(row, R.id.oil_price_95h));
        assertEquals("7.21", LifeWait.text(row, R.id.oil_price_0h));
        row.performClick();

        HistoryItem history = new HistoryItem();
        history.setTitle("第一颗人造卫星发射");
        history.setDate("1957年10月4日");
        TodayHistoryAdapter historyAdapter = new TodayHistoryAdapter(activity, Arrays.asList(history));
        historyAdapter.setOnItemClickListener(taps::add);
        row = bind(historyAdapter, parent);
        assertEquals("1957年10月4日", LifeWait.text(row, R.id.date_text));
        row.performClick();
        // Two clicks at position 0, oil first and then history, give [0, 0].
        assertEquals(Arrays.asList(0, 0), taps);

        CurrencyItem usd = new CurrencyItem();
        usd.setCode("USD");
        usd.setName("美元");
        CurrencyItem unknown = new CurrencyItem();
        unknown.setCode("XXX");
        unknown.setName("未知");
        final List<CurrencyItem> chosen = new ArrayList<>();
        // The listener receives the CurrencyItem itself, not its position.
        CurrencySelectAdapter currencies = new CurrencySelectAdapter(activity, Arrays.asList(usd, unknown), chosen::add);
        row = bind(currencies, parent);
        assertEquals("美元", LifeWait.text(row, R.id.name));
        assertNotNull(row.findViewById(R.id.national_flag).getBackground());
        row.performClick();
        assertEquals(usd, chosen.get(0));
        // a code with no flag art leaves the flag empty
        assertNull(bind(currencies, parent, 1).findViewById(R.id.national_flag).getBackground());
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView.Adapter adapter, FrameLayout parent) {
        return bind(adapter, parent, 0);
    }

    @SuppressWarnings("unchecked")
    private static View bind(RecyclerView.Adapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
