/*
 * Robolectric tests that inflate two generated data-binding classes. They check that model values
 * reach the views once executePendingBindings runs, that later model changes show without setting
 * the model again, and that the click listener receives row taps.
 */
package app.binding.taxexchange;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.taltedex.calendar.lifeServices.ObservableLifeItem;
import com.taltedex.calendar.lifeServices.TaxExchangeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaxExchangeBindingTest {

    /** The exchange screen shows the model's values and follows each change; rows report taps. */
    @Test
    public void exchangeBoundToModel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaxExchangeFourBinding binding = TaxExchangeFourBinding.inflate(LayoutInflater.from(activity));
        activity.setContentView(binding.getRoot());
        TaxExchangeModel model = new TaxExchangeModel();
        model.setName1("人民币");
        model.setName2("美元");
        model.setRate1("0.1389");
        model.setResult1("100");
        model.setResult2("13.89");
        final List<View> taps = new ArrayList<>();
        // Model and listener are set first; nothing reaches the views until executePendingBindings
        // applies them in one pass.
        binding.setExchange(model);
        binding.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taps.add(v);
            }
        });
        binding.executePendingBindings();
        // The mapping is crossed: name2 goes to labelOne, name1 to labelThree, result2 to
        // resultOne, result1 to resultTwo and rate1 to resultThree.
        assertEquals("美元", binding.labelOne.getText().toString());
        assertEquals("人民币", binding.labelThree.getText().toString());
        assertEquals("13.89", binding.resultOne.getText().toString());
        assertEquals("100", binding.resultTwo.getText().toString());
        assertEquals("0.1389", binding.resultThree.getText().toString());

        // The model is not set again, so this passes only if the model notifies the binding of the
        // change.
        model.setResult2("138.90");
        binding.executePendingBindings();
        assertEquals("138.90", binding.resultOne.getText().toString());
        // The listener must receive the tapped row itself as its view argument.
        binding.rowTwo.performClick();
        assertEquals(binding.rowTwo, taps.get(0));
    }

    /** The tax screen shows an ObservableLifeItem and follows each property it notifies. */
    @Test
    public void taxBoundToLifeItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaxExchangeOneBinding binding = TaxExchangeOneBinding.inflate(LayoutInflater.from(activity));
        // Of the nine strings, the seventh shows in labelOne, the second in captionTwo and the
        // sixth in subtitleThree.
        ObservableLifeItem item = new ObservableLifeItem("工资", "五险一金", "2026-12", "专项扣除", "上海", "税后", "10000", "2200", "7545");
        binding.setTaxExchange(item);
        binding.executePendingBindings();
        assertEquals("10000", binding.labelOne.getText().toString());
        assertEquals("五险一金", binding.captionTwo.getText().toString());
        assertEquals("税后", binding.subtitleThree.getText().toString());

        // Two property changes are flushed by one executePendingBindings, and both views must
        // update.
        item.setThirdLine("7390");
        item.setPlace("北京");
        binding.executePendingBindings();
        assertEquals("7390", binding.labelThree.getText().toString());
        assertEquals("北京", binding.subtitleTwo.getText().toString());
    }
}
