/*
 * Declares the abstract binding for the life_activity_tax_exchange_four layout. It holds final
 * references to three rows of views and two bindable variables: an exchange model and a click
 * listener. The static inflate and bind methods hand the layout resource, or an existing view, to
 * DataBindingUtil, which builds the concrete binding and returns it cast to this type. Callers
 * then pass the model and listener through the abstract setters, which a concrete subclass
 * implements. The getters only read back the protected fields those setters fill.
 */
package app.binding.taxexchange;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.TaxExchangeModel;

public abstract class LifeTaxExchangeFourBinding extends ViewDataBinding {

  /**
   * Every view reference is final and assigned once in the constructor, so it stays the same
   * object for the life of the binding.
   */
  @NonNull
    public final ImageView cursorOne;
  @NonNull
    public final ImageView cursorTwo;
  @NonNull
    public final ImageView cursorThree;
  @NonNull
    public final TextView labelOne;
  @NonNull
    public final TextView labelTwo;
  @NonNull
    public final TextView labelThree;
  @NonNull
    public final ImageView iconOne;
  @NonNull
    public final RelativeLayout rowOne;
  @NonNull
    public final RelativeLayout rowTwo;
  @NonNull
    public final RelativeLayout rowThree;
  @NonNull
    public final ImageView flagOne;
  @NonNull
    public final ImageView flagThree;
  @NonNull
    public final ImageView flagTwo;
  @NonNull
    public final TextView amountOne;
  @NonNull
    public final TextView amountTwo;
  @NonNull
    public final TextView amountThree;
  @NonNull
    public final TextView nameOne;
  @NonNull
    public final TextView nameTwo;
  @NonNull
    public final TextView nameThree;
  @NonNull
    public final TextView rateOne;
  @NonNull
    public final TextView rateTwo;
  @NonNull
    public final TextView rateThree;
  @NonNull
    public final TextView unitOne;
  @NonNull
    public final TextView unitTwo;
  @NonNull
    public final TextView unitThree;
  @NonNull
    public final TextView percentOne;
  @NonNull
    public final TextView percentTwo;
  @NonNull
    public final TextView resultOne;
  @NonNull
    public final TextView resultTwo;
  @NonNull
    public final TextView resultThree;
  @NonNull
    public final TextView totalOne;
  @NonNull
    public final TextView totalTwo;
  @NonNull
    public final TextView totalThree;
  /**
   * Holds the model most recently stored by the subclass. It is null until one is set, and
   * getExchange then returns null.
   */
  @Bindable
    protected TaxExchangeModel mExchange;
  /**
   * Holds the listener most recently stored by the subclass. It starts as null, like mExchange.
   */
  @Bindable
    protected View.OnClickListener mClickListener;

  /**
   * Receives each view already located in the inflated hierarchy and stores it. _localFieldCount
   * tells the base class how many observable objects this binding may watch.
   */
  protected LifeTaxExchangeFourBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView cursorOne, ImageView cursorTwo, ImageView cursorThree, TextView labelOne,
        TextView labelTwo, TextView labelThree, ImageView iconOne, RelativeLayout rowOne,
        RelativeLayout rowTwo, RelativeLayout rowThree, ImageView flagOne, ImageView flagThree,
        ImageView flagTwo, TextView amountOne, TextView amountTwo, TextView amountThree,
        TextView nameOne, TextView nameTwo, TextView nameThree, TextView rateOne, TextView rateTwo,
        TextView rateThree, TextView unitOne, TextView unitTwo, TextView unitThree,
        TextView percentOne, TextView percentTwo, TextView resultOne, TextView resultTwo,
        TextView resultThree, TextView totalOne, TextView totalTwo, TextView totalThree) {
    // The component arrives typed as Object and is cast before the base class stores it. A null
    // component stays null through the cast.
    super((DataBindingComponent) _bindingComponent, _root, _localFieldCount);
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
    this.amountOne = amountOne;
    this.amountTwo = amountTwo;
    this.amountThree = amountThree;
    this.nameOne = nameOne;
    this.nameTwo = nameTwo;
    this.nameThree = nameThree;
    this.rateOne = rateOne;
    this.rateTwo = rateTwo;
    this.rateThree = rateThree;
    this.unitOne = unitOne;
    this.unitTwo = unitTwo;
    this.unitThree = unitThree;
    this.percentOne = percentOne;
    this.percentTwo = percentTwo;
    this.resultOne = resultOne;
    this.resultTwo = resultTwo;
    this.resultThree = resultThree;
    this.totalOne = totalOne;
    this.totalTwo = totalTwo;
    this.totalThree = totalThree;
  }

  /**
   * The concrete subclass decides how the model reaches the views. getExchange reports only what
   * has been stored in mExchange.
   */
  public abstract void setExchange(@Nullable TaxExchangeModel exchange);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @Nullable
  public TaxExchangeModel getExchange() {
    return mExchange;
  }

  @Nullable
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  /**
   * Uses the default component and no parent, so the returned root view is not attached anywhere,
   * and the caller must add it to a hierarchy.
   */
  @NonNull
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // DataBindingUtil picks the binding class from the layout id, so this cast holds only while
    // R.layout.life_activity_tax_exchange_four maps to a subclass of this type.
    return (LifeTaxExchangeFourBinding)DataBindingUtil.inflate(inflater, R.layout.life_activity_tax_exchange_four, null, false, (DataBindingComponent) bindingComponent);
  }

  /**
   * With attachToRoot true the inflated view is added to root. With false, root only supplies
   * layout parameters, and a null root gives none.
   */
  @NonNull
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LifeTaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (LifeTaxExchangeFourBinding)DataBindingUtil.inflate(inflater, R.layout.life_activity_tax_exchange_four, root, attachToRoot, (DataBindingComponent) bindingComponent);
  }

  /**
   * Wraps a view that was already inflated from this layout, using the default component.
   */
  public static LifeTaxExchangeFourBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LifeTaxExchangeFourBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Passes the layout id to the base class's static bind so that it can choose the matching
    // binding for the view. The cast depends on that choice.
    return (LifeTaxExchangeFourBinding)bind((DataBindingComponent) bindingComponent, view, R.layout.life_activity_tax_exchange_four);
  }
}
