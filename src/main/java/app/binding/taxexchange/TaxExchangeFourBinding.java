/*
 * Declares the abstract binding for the activity_tax_exchange_four layout. It exposes final
 * references to three rows of views plus noteOne, and two bindable variables: a TaxExchangeModel
 * and a click listener. TaxExchangeFourBindingImpl supplies the constructor arguments from the
 * mapped views and implements both setters. Those setters store the values in mExchange and
 * mClickListener, then schedule a rebind. The static inflate and bind methods only route the
 * layout id and a binding component through DataBindingUtil or the base class and cast the result.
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

public abstract class TaxExchangeFourBinding extends ViewDataBinding {

  /**
   * These references are assigned once by the constructor. TaxExchangeFourBindingImpl fills each
   * one from a fixed slot of its mapped view array.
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
   * TaxExchangeFourBindingImpl fills this from slot 28, the slot sViewsWithIds assigns to
   * R.id.tv_title. No write in executeBindings targets it.
   */
  @NonNull
    public final TextView noteOne;
  /**
   * Written by TaxExchangeFourBindingImpl.setExchange after it moves the observer at local slot 0
   * to the new model. It is null until that runs.
   */
  @Bindable
    protected TaxExchangeModel mExchange;
  /**
   * Written by TaxExchangeFourBindingImpl.setClickListener. That listener is applied to twenty-one
   * views on the next binding pass.
   */
  @Bindable
    protected View.OnClickListener mClickListener;

  /**
   * The parameter order must match the casts in TaxExchangeFourBindingImpl. For example, the
   * eleventh view argument is flagOne, which comes from slot 29 there.
   */
  protected TaxExchangeFourBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView cursorOne, ImageView cursorTwo, ImageView cursorThree, TextView labelOne,
        TextView labelTwo, TextView labelThree, ImageView iconOne, RelativeLayout rowOne,
        RelativeLayout rowTwo, RelativeLayout rowThree, ImageView flagOne, ImageView flagThree,
        ImageView flagTwo, TextView amountOne, TextView amountTwo, TextView amountThree,
        TextView nameOne, TextView nameTwo, TextView nameThree, TextView rateOne, TextView rateTwo,
        TextView rateThree, TextView unitOne, TextView unitTwo, TextView unitThree,
        TextView percentOne, TextView percentTwo, TextView resultOne, TextView resultTwo,
        TextView resultThree, TextView totalOne, TextView totalTwo, TextView totalThree,
        TextView noteOne) {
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
    this.noteOne = noteOne;
  }

  /**
   * Implemented in TaxExchangeFourBindingImpl, where a null model makes the next pass set all nine
   * bound texts to null.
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
   * Uses the default component with no parent and no attachment, so the caller must place the
   * returned root view.
   */
  @NonNull
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // The cast relies on DataBindingUtil choosing the binding class for
    // R.layout.activity_tax_exchange_four.
    return (TaxExchangeFourBinding)DataBindingUtil.inflate(inflater, R.layout.activity_tax_exchange_four, null, false, (DataBindingComponent) bindingComponent);
  }

  @NonNull
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters for the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaxExchangeFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (TaxExchangeFourBinding)DataBindingUtil.inflate(inflater, R.layout.activity_tax_exchange_four, root, attachToRoot, (DataBindingComponent) bindingComponent);
  }

  /**
   * Wraps an already inflated activity_tax_exchange_four view using the default component.
   */
  public static TaxExchangeFourBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TaxExchangeFourBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Hands the layout id to the base class so that it can pick the binding matching this view.
    // The result is then cast to this type.
    return (TaxExchangeFourBinding)bind((DataBindingComponent) bindingComponent, view, R.layout.activity_tax_exchange_four);
  }
}
