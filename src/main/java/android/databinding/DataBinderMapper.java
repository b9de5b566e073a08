package android.databinding;

import android.view.View;

import app.binding.taxexchange.TaxExchangeFourBindingImpl;
import app.binding.taxexchange.TaxExchangeOneBindingImpl;

import com.taltedex.calendar.classic.R;

/**
 * The app's binder mapper (what the data-binding compiler writes for each app): maps each binding
 * layout, found by its id or by its root tag "layout/NAME_0", to its *BindingImpl class.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 19;

    /** Binding ids (BR) as the bindings and their observables use them */
    private static final String[] BR_KEYS = {"_all", "clickListener", "exchange/taxExchange",
            "name2/firstLine", "unit1/secondLine", "name1/thirdLine", "result2/title", "result1/subtitle",
            "rate1/date", "unit2/time", "note1/place", "rate2/note"};

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.life_activity_tax_exchange_one) {
            checkTag(view, "life_activity_tax_exchange_one");
            return new TaxExchangeOneBindingImpl(bindingComponent, view);
        }
        if (layoutId == R.layout.activity_tax_exchange_four) {
            checkTag(view, "activity_tax_exchange_four");
            return new TaxExchangeFourBindingImpl(bindingComponent, view);
        }
        return null;
    }

    /** No binding layout of the app has merge roots. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/life_activity_tax_exchange_one_0".equals(tag)) {
            return R.layout.life_activity_tax_exchange_one;
        }
        if ("layout/activity_tax_exchange_four_0".equals(tag)) {
            return R.layout.activity_tax_exchange_four;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_KEYS.length) {
            return null;
        }
        return BR_KEYS[id];
    }

    private static void checkTag(View view, String layout) {
        Object tag = view.getTag();
        if (!("layout/" + layout + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + tag);
        }
    }
}
