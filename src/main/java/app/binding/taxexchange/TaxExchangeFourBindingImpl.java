/*
 * Implements the activity_tax_exchange_four binding. It copies strings from a TaxExchangeModel
 * into nine text views and attaches one click listener to twenty-one views. The constructor sorts
 * the layout into 35 view slots, clears the binding tags on tagged views, and marks everything
 * dirty. Setters and model callbacks then OR bits into mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock, reads only the model getters
 * whose bits are set, and writes each result to its view. The model is watched through local slot
 * 0, so its property changes arrive in onFieldChange.
 */
package app.binding.taxexchange;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.TaxExchangeModel;

public class TaxExchangeFourBindingImpl extends TaxExchangeFourBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that take no binding expression to slots 28 to 34 of the bindings
     * array, so that mapBindings can place them alongside the tagged views in slots 0 to 27.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-update bits. Bit 0x1 means a new model or a whole-model change, 0x2 a new listener,
     * 0x4 to 0x400 one model property each, and 0x800 a full refresh. The field starts with all
     * bits set, so nothing is skipped before the first pass.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 28);
        sViewsWithIds.put(R.id.national_flag_one, 29);
        sViewsWithIds.put(R.id.cursor_1, 30);
        sViewsWithIds.put(R.id.national_flag_two, 31);
        sViewsWithIds.put(R.id.cursor_2, 32);
        sViewsWithIds.put(R.id.national_flag_three, 33);
        sViewsWithIds.put(R.id.cursor_3, 34);
    }

    public TaxExchangeFourBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 is the size of the slot array: 28 tagged views at indices 0 to 27, plus the seven ids
        // registered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private TaxExchangeFourBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable objects watched, which is only the model. Each cast
        // takes a view from a fixed slot; for example, cursorOne comes from slot 30
        // (R.id.cursor_1) and labelOne from slot 5.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[28]
            );
        // Views found through their binding tags have the tag cleared once they are mapped. Views
        // found by id in sViewsWithIds, such as the cursors and flags, are not touched here.
        this.labelOne.setTag(null);
        this.labelTwo.setTag(null);
        this.labelThree.setTag(null);
        this.iconOne.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rowOne.setTag(null);
        this.rowTwo.setTag(null);
        this.rowThree.setTag(null);
        this.amountOne.setTag(null);
        this.amountTwo.setTag(null);
        this.amountThree.setTag(null);
        this.nameOne.setTag(null);
        this.nameTwo.setTag(null);
        this.nameThree.setTag(null);
        this.rateOne.setTag(null);
        this.rateTwo.setTag(null);
        this.rateThree.setTag(null);
        this.unitOne.setTag(null);
        this.unitTwo.setTag(null);
        this.unitThree.setTag(null);
        this.percentOne.setTag(null);
        this.percentTwo.setTag(null);
        this.resultOne.setTag(null);
        this.resultTwo.setTag(null);
        this.resultThree.setTag(null);
        this.totalOne.setTag(null);
        this.totalTwo.setTag(null);
        this.totalThree.setTag(null);
        // Links the root view to this binding so DataBindingUtil can look the binding up from that
        // view later.
        setRootTag(root);
        // Queues the first pass, so the views show the model and listener values once the binding
        // executes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the bits instead of ORing them. That is enough because
                // 0x800 is part of every mask tested in executeBindings, so this one bit forces
                // all reads and writes.
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the initial full refresh before the first
            // pass has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Lets generic code set variables by numeric id. Any id other than these two returns
        // false, telling the caller that this layout has no such variable.
        if (2 == variableId) {
            setExchange((TaxExchangeModel) variable);
        }
        else if (1 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExchange(@Nullable TaxExchangeModel Exchange) {
        // Moves the observer at local slot 0 onto the new model, so that its property changes
        // reach onFieldChange with localFieldId 0.
        updateRegistration(0, Exchange);
        this.mExchange = Exchange;
        synchronized(this) {
            // Bit 0x1 is part of all nine model masks in executeBindings. Replacing the model
            // therefore re-reads every field; with a null model, all nine texts become null.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding object itself that the exchange variable changed. This
        // is separate from updating the views.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        // The listener is not registered for observation. Only bit 0x2 is set, and it is tested
        // only by mask 0x802, which guards the setOnClickListener block.
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is observed. Any other slot returns false, so no rebind is requested for it.
        switch (localFieldId) {
            case 0 :
                return onChangeExchange((TaxExchangeModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns each property id reported by the model into its own dirty bit and returns true to ask
     * for a rebind. fieldId 0 sets 0x1, so every field is re-read. For example, fieldId 3 sets
     * 0x10, which matches mask 0x811 and refreshes labelOne from getName2(). Unmatched ids return
     * false.
     */
    private boolean onChangeExchange(TaxExchangeModel Exchange, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits in one locked step. A change arriving while views are being
        // written then sets fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads both variables once, so the whole pass works with a single model and listener even
        // if a setter runs meanwhile.
        TaxExchangeModel exchange = mExchange;
        android.view.View.OnClickListener clickListener = mClickListener;
        java.lang.String exchangeName1 = null;
        java.lang.String exchangeName2 = null;
        java.lang.String exchangeUnit1 = null;
        java.lang.String exchangeUnit2 = null;
        java.lang.String exchangeRate1 = null;
        java.lang.String exchangeResult1 = null;
        java.lang.String exchangeResult2 = null;
        java.lang.String exchangeNote1 = null;
        java.lang.String exchangeRate2 = null;

        // Each model mask is 0x800 (full refresh) plus 0x1 (model replaced) plus the property's
        // own bit; here that bit is 0x400, set by fieldId 5. A null model yields null, which
        // TextView displays as empty text.
        if ((dirtyFlags & 0xc01L) != 0) {
            // read exchange.name1
            exchangeName1 = (exchange != null) ? exchange.getName1() : null;
        }
        if ((dirtyFlags & 0x811L) != 0) {
            // read exchange.name2
            exchangeName2 = (exchange != null) ? exchange.getName2() : null;
        }
        if ((dirtyFlags & 0x881L) != 0) {
            // read exchange.unit1
            exchangeUnit1 = (exchange != null) ? exchange.getUnit1() : null;
        }
        if ((dirtyFlags & 0x841L) != 0) {
            // read exchange.unit2
            exchangeUnit2 = (exchange != null) ? exchange.getUnit2() : null;
        }
        if ((dirtyFlags & 0x821L) != 0) {
            // read exchange.rate1
            exchangeRate1 = (exchange != null) ? exchange.getRate1() : null;
        }
        if ((dirtyFlags & 0x809L) != 0) {
            // read exchange.result1
            exchangeResult1 = (exchange != null) ? exchange.getResult1() : null;
        }
        if ((dirtyFlags & 0x805L) != 0) {
            // read exchange.result2
            exchangeResult2 = (exchange != null) ? exchange.getResult2() : null;
        }
        if ((dirtyFlags & 0x901L) != 0) {
            // read exchange.note1
            exchangeNote1 = (exchange != null) ? exchange.getNote1() : null;
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            // read exchange.rate2
            exchangeRate2 = (exchange != null) ? exchange.getRate2() : null;
        }

        // 0x802 matches only a new listener or a full refresh, so model changes never re-attach
        // listeners. The cursors, flags, the result and total views, and noteOne receive no
        // listener here.
        if ((dirtyFlags & 0x802L) != 0) {
            this.labelOne.setOnClickListener(clickListener);
            this.labelTwo.setOnClickListener(clickListener);
            this.labelThree.setOnClickListener(clickListener);
            this.iconOne.setOnClickListener(clickListener);
            this.rowOne.setOnClickListener(clickListener);
            this.rowTwo.setOnClickListener(clickListener);
            this.rowThree.setOnClickListener(clickListener);
            this.amountOne.setOnClickListener(clickListener);
            this.amountTwo.setOnClickListener(clickListener);
            this.amountThree.setOnClickListener(clickListener);
            this.nameOne.setOnClickListener(clickListener);
            this.nameTwo.setOnClickListener(clickListener);
            this.nameThree.setOnClickListener(clickListener);
            this.rateOne.setOnClickListener(clickListener);
            this.rateTwo.setOnClickListener(clickListener);
            this.rateThree.setOnClickListener(clickListener);
            this.unitOne.setOnClickListener(clickListener);
            this.unitTwo.setOnClickListener(clickListener);
            this.unitThree.setOnClickListener(clickListener);
            this.percentOne.setOnClickListener(clickListener);
            this.percentTwo.setOnClickListener(clickListener);
        }
        // Each write reuses the mask of the read that feeds it, so a view changes only when its
        // own property, the whole model or a full refresh is flagged. For example, fieldId 6 sets
        // 0x4, which matches only 0x805 and touches only resultOne.
        if ((dirtyFlags & 0x811L) != 0) {
            TextViewBindingAdapter.setText(this.labelOne, exchangeName2);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            TextViewBindingAdapter.setText(this.labelTwo, exchangeUnit1);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            TextViewBindingAdapter.setText(this.labelThree, exchangeName1);
        }
        if ((dirtyFlags & 0x805L) != 0) {
            TextViewBindingAdapter.setText(this.resultOne, exchangeResult2);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            TextViewBindingAdapter.setText(this.resultTwo, exchangeResult1);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            // resultThree shows getRate1(), which follows fieldId 8 (bit 0x20). totalThree below
            // shows getRate2(), which follows fieldId 11 (bit 0x200).
            TextViewBindingAdapter.setText(this.resultThree, exchangeRate1);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            TextViewBindingAdapter.setText(this.totalOne, exchangeUnit2);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            // totalTwo shows getNote1(), which follows fieldId 10 (bit 0x100). noteOne receives no
            // text in this pass.
            TextViewBindingAdapter.setText(this.totalTwo, exchangeNote1);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            TextViewBindingAdapter.setText(this.totalThree, exchangeRate2);
        }
    }
}
