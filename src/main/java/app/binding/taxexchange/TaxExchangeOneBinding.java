/*
 * Declares the typed handle for the life_activity_tax_exchange_one layout. It holds public final
 * references to the layout's images, text views and row layouts, plus two bindable variables, an
 * observable item and a click listener, whose values subclasses apply to the views. The static
 * inflate, inflateWithParent and bind methods each pass this layout resource to DataBindingUtil or
 * ViewDataBinding and cast the result to this type. The forms without a component argument use the
 * default binding component. The getters return whatever the subclass setters last stored, which
 * may be null.
 */
package app.binding.taxexchange;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.ObservableLifeItem;

/**
 * Each view field is assigned once in the constructor and never reassigned, so callers may keep
 * these references for the binding's whole life.
 */
public abstract class TaxExchangeOneBinding extends ViewDataBinding {
    /**
     * The subclasses in this package set neither text nor a click listener on the cursor or flag
     * images, so any change to those images goes through these references.
     */
    @NonNull
    public final android.widget.ImageView cursorOne;
    @NonNull
    public final android.widget.ImageView cursorTwo;
    @NonNull
    public final android.widget.ImageView cursorThree;
    @NonNull
    public final android.widget.TextView labelOne;
    @NonNull
    public final android.widget.TextView labelTwo;
    @NonNull
    public final android.widget.TextView labelThree;
    @NonNull
    public final android.widget.ImageView iconOne;
    /**
     * The rows, together with the label, icon, value, detail, amount, note and total views, all
     * receive the same click listener, so that one listener must tell them apart, for example by
     * view id.
     */
    @NonNull
    public final android.widget.RelativeLayout rowOne;
    @NonNull
    public final android.widget.RelativeLayout rowTwo;
    @NonNull
    public final android.widget.RelativeLayout rowThree;
    @NonNull
    public final android.widget.ImageView flagOne;
    @NonNull
    public final android.widget.ImageView flagThree;
    @NonNull
    public final android.widget.ImageView flagTwo;
    @NonNull
    public final android.widget.TextView valueOne;
    @NonNull
    public final android.widget.TextView valueTwo;
    @NonNull
    public final android.widget.TextView valueThree;
    @NonNull
    public final android.widget.TextView detailOne;
    @NonNull
    public final android.widget.TextView detailTwo;
    @NonNull
    public final android.widget.TextView detailThree;
    @NonNull
    public final android.widget.TextView amountOne;
    @NonNull
    public final android.widget.TextView amountTwo;
    @NonNull
    public final android.widget.TextView amountThree;
    @NonNull
    public final android.widget.TextView noteOne;
    @NonNull
    public final android.widget.TextView noteTwo;
    @NonNull
    public final android.widget.TextView noteThree;
    @NonNull
    public final android.widget.TextView totalOne;
    @NonNull
    public final android.widget.TextView totalTwo;
    /**
     * Captions and subtitles get their text from the item but are never given the click listener.
     */
    @NonNull
    public final android.widget.TextView captionOne;
    @NonNull
    public final android.widget.TextView captionTwo;
    @NonNull
    public final android.widget.TextView captionThree;
    @NonNull
    public final android.widget.TextView subtitleOne;
    @NonNull
    public final android.widget.TextView subtitleTwo;
    @NonNull
    public final android.widget.TextView subtitleThree;
    /**
     * These are protected and written only by the subclass setters; the getters below read them
     * without taking the subclass lock.
     */
    @Bindable
    protected com.taltedex.calendar.lifeServices.ObservableLifeItem mTaxExchange;
    @Bindable
    protected android.view.View.OnClickListener mClickListener;

    /**
     * Arguments are positional, so a subclass must pass the views in exactly this order. The flag
     * images come as one, three, two, and swapping them would store the wrong view in each field.
     */
    protected TaxExchangeOneBinding(Object bindingComponent, android.view.View root, int localFieldCount
        , android.widget.ImageView cursorOne
        , android.widget.ImageView cursorTwo
        , android.widget.ImageView cursorThree
        , android.widget.TextView labelOne
        , android.widget.TextView labelTwo
        , android.widget.TextView labelThree
        , android.widget.ImageView iconOne
        , android.widget.RelativeLayout rowOne
        , android.widget.RelativeLayout rowTwo
        , android.widget.RelativeLayout rowThree
        , android.widget.ImageView flagOne
        , android.widget.ImageView flagThree
        , android.widget.ImageView flagTwo
        , android.widget.TextView valueOne
        , android.widget.TextView valueTwo
        , android.widget.TextView valueThree
        , android.widget.TextView detailOne
        , android.widget.TextView detailTwo
        , android.widget.TextView detailThree
        , android.widget.TextView amountOne
        , android.widget.TextView amountTwo
        , android.widget.TextView amountThree
        , android.widget.TextView noteOne
        , android.widget.TextView noteTwo
        , android.widget.TextView noteThree
        , android.widget.TextView totalOne
        , android.widget.TextView totalTwo
        , android.widget.TextView captionOne
        , android.widget.TextView captionTwo
        , android.widget.TextView captionThree
        , android.widget.TextView subtitleOne
        , android.widget.TextView subtitleTwo
        , android.widget.TextView subtitleThree
        ) {
        // localFieldCount tells the base class how many observable slots to track; the subclasses
        // pass 1, for the item alone.
        super((android.databinding.DataBindingComponent) bindingComponent, root, localFieldCount);
        this.cursorOne = cursorOne;
        this.cursorTwo = cursorTwo;
        this.cursorThree = cursorThree;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.iconOne = iconOne;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.flagOne = flagOne;
        this.flagThree = flagThree;
        this.flagTwo = flagTwo;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.detailOne = detailOne;
        this.detailTwo = detailTwo;
        this.detailThree = detailThree;
        this.amountOne = amountOne;
        this.amountTwo = amountTwo;
        this.amountThree = amountThree;
        this.noteOne = noteOne;
        this.noteTwo = noteTwo;
        this.noteThree = noteThree;
        this.totalOne = totalOne;
        this.totalTwo = totalTwo;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
        this.captionThree = captionThree;
        this.subtitleOne = subtitleOne;
        this.subtitleTwo = subtitleTwo;
        this.subtitleThree = subtitleThree;
    }

    /**
     * Implementations observe the new item, mark it dirty and request a rebind; null stops
     * observation and leaves the bound text views with null text after the next pass.
     */
    public abstract void setTaxExchange(@Nullable ObservableLifeItem taxExchange);

    /**
     * Null before an item is set, or after null is passed to setTaxExchange.
     */
    @Nullable
    public ObservableLifeItem getTaxExchange() {
        return mTaxExchange;
    }

    /**
     * Implementations store the listener and request a rebind that gives it to every clickable
     * view; null clears those views' listeners.
     */
    public abstract void setClickListener(@Nullable android.view.View.OnClickListener clickListener);

    @Nullable
    public android.view.View.OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * Inflates with no parent and with the default binding component.
     */
    @NonNull
    public static TaxExchangeOneBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * bindingComponent is cast to DataBindingComponent, so a non-null object of another type
     * throws ClassCastException. With a null parent, the root's layout parameters are not resolved
     * against any container.
     */
    @Deprecated
    @NonNull
    public static TaxExchangeOneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (TaxExchangeOneBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.life_activity_tax_exchange_one, null, false, (android.databinding.DataBindingComponent) bindingComponent);
    }

    /**
     * Uses the default component; with attachToParent true, the inflated root is also added to
     * parent.
     */
    @NonNull
    public static TaxExchangeOneBinding inflateWithParent(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        return inflateWithParent(inflater, parent, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TaxExchangeOneBinding inflateWithParent(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        final int layoutResId = R.layout.life_activity_tax_exchange_one;
        return (TaxExchangeOneBinding) android.databinding.DataBindingUtil.inflate(inflater, layoutResId, parent, attachToParent, (android.databinding.DataBindingComponent) bindingComponent);
    }

    /**
     * Creates a binding over a view already inflated from this layout, using the default
     * component; nothing new is inflated.
     */
    public static TaxExchangeOneBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Uses the same component cast as the deprecated inflate; the layout id tells ViewDataBinding
     * which binding to build for the view.
     */
    @Deprecated
    public static TaxExchangeOneBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        return (TaxExchangeOneBinding) ViewDataBinding.bind((android.databinding.DataBindingComponent) bindingComponent, view, R.layout.life_activity_tax_exchange_one);
    }

}
