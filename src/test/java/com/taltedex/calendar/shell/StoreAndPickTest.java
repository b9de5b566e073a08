/*
 * Runs three unrelated utility checks in Robolectric. The first is the store-rating view intent
 * that AppMarketUtils fires from the application context. The second is the weighted choice
 * between ad sources by WeightedPicker, together with ad-config lookup by type in AdConfigUtils.
 * The third is the drawable ids SolarTermResources maps solar-term names to, with one background
 * decoded through BitmapUtils. Each test builds its own inputs, so they share no state.
 */
package com.taltedex.calendar.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.utils.AdConfigUtils;
import com.taltedex.calendar.utils.AppMarketUtils;
import com.taltedex.calendar.utils.BitmapUtils;
import com.taltedex.calendar.utils.SolarTermResources;
import com.taltedex.calendar.utils.WeightedPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.RecordItem;
import app.network.AdConfig;

/** Rate the app in a store, the banner-ad source pick and the solar-term header art. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndPickTest {

    @Test
    public void rateCurrentAppOpensTheStorePageOfThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppMarketUtils.rateCurrentApp(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
    }

    /**
     * Builds a RecordItem whose count acts as the pick weight of the source named by title.
     */
    private static RecordItem item(String title, int count) {
        RecordItem item = new RecordItem();
        item.title = title;
        item.count = count;
        return item;
    }

    @Test
    public void bannerSourceIsPickedByTheWeightsOfTheFirstTwoSources() {
        RecordItem gdt = item("gdt", 5);
        RecordItem csj = item("csj", 0);
        List<RecordItem> items = Arrays.asList(gdt, csj, item("third", 1000));
        // Fifty draws with weights 5, 0 and 1000: if the third weight leaked into the second
        // source, nearly every draw would land on csj, so every draw must return gdt.
        for (int i = 0; i < 50; i++) {
            // a third source's weight must not go to the second one
            assertSame(gdt, WeightedPicker.pickWeighted(items));
        }
        RecordItem second = item("csj", 3);
        // With a zero first weight, the second source is the only candidate, even though a third
        // item carries weight 9.
        assertSame(second, WeightedPicker.pickWeighted(Arrays.asList(item("gdt", 0), second, item("x", 9))));
        // All-zero weights and an empty list both give null rather than an item.
        assertEquals(null, WeightedPicker.pickWeighted(Arrays.asList(item("a", 0), item("b", 0))));
        assertEquals(null, WeightedPicker.pickWeighted(new ArrayList<RecordItem>()));

        List<AdConfig> configs = new ArrayList<>();
        AdConfig card = new AdConfig();
        card.type = AdConfigUtils.CARD_AD_KEY;
        card.enabled = true;
        configs.add(card);
        assertSame(card, AdConfigUtils.findAdConfig(configs, "adcard"));
        // A type absent from the list gives a non-null config with enabled false, and a null list
        // does too, so callers can read enabled without a null check.
        assertFalse(AdConfigUtils.findAdConfig(configs, "adbanner").enabled);
        assertFalse(AdConfigUtils.findAdConfig(null, "adcard").enabled);
    }

    @Test
    public void solarTermHeaderArtFollowsTheTermName() {
        assertEquals(R.drawable.solar_terms_dongzhi_bg, SolarTermResources.solarTermBackground("冬至"));
        assertEquals(R.drawable.st_qingming_icon, SolarTermResources.solarTermIcon("清明"));
        // A term without its own icon gives -1 instead of a resource id.
        assertEquals(-1, SolarTermResources.solarTermIcon("立冬"));
        // Decodes that same term's background with 200 as the crop argument and only checks that a
        // non-empty bitmap comes back.
        Bitmap art = BitmapUtils.decodeCroppedResource(RuntimeEnvironment.getApplication(),
                SolarTermResources.solarTermBackground("清明"), 200);
        assertNotNull(art);
        assertTrue(art.getWidth() > 0);
    }
}
