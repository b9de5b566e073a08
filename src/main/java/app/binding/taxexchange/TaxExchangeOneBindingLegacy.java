/*
 * Keeps the tax exchange layout in step with one observable item and one click listener by
 * recording pending work as bits in mDirtyFlags. Setters and item property callbacks set bits
 * under the instance lock and request a rebind. executeBindings then takes and clears the mask,
 * calls only the item getters whose bits are set, and writes their strings to the matching text
 * views. Bit 0x1 stands for a new or wholly changed item, 0x2 for the listener, 0x4 to 0x400 for
 * single item properties, and 0x800 for the full refresh that invalidateAll requests. Construction
 * maps 34 views into slots, stores them and requests that full refresh.
 */
package app.binding.taxexchange;

import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import com.taltedex.calendar.classic.R;
import com.taltedex.calendar.lifeServices.ObservableLifeItem;

/**
 * Observes a single object, the item held in local field 0; the click listener is kept as a plain
 * value and never registered for changes.
 */
public class TaxExchangeOneBindingLegacy extends TaxExchangeOneBinding  {

    /**
     * With no included layouts, mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The six cursor and flag images are found by id and placed in slots 28 to 33; slots 0 to 27
     * are the views whose tags the constructor clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.national_flag_one, 28);
        sViewsWithIds.put(R.id.cursor_1, 29);
        sViewsWithIds.put(R.id.national_flag_two, 30);
        sViewsWithIds.put(R.id.cursor_2, 31);
        sViewsWithIds.put(R.id.national_flag_three, 32);
        sViewsWithIds.put(R.id.cursor_3, 33);
    }
    /**
     * Taken from slot 0 as the layout's root ConstraintLayout; this class uses it only to clear
     * its tag.
     */
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;

    /**
     * mapBindings fills a 34-entry array from root, and the private constructor casts each entry
     * to the view type it expects.
     */
    public TaxExchangeOneBindingLegacy(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private TaxExchangeOneBindingLegacy(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is localFieldCount, for the item. Slots and field names do not line up:
        // detailThree is slot 18 while detailOne and detailTwo are 22 and 23, and flagThree (32)
        // is passed before flagTwo (30). Each slot must stay at its argument position when
        // editing.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[32]
            , (android.widget.ImageView) bindings[30]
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
            );
        // All 28 views in slots 0 to 27 have their tags cleared after mapping; the images in slots
        // 28 to 33 are not touched.
        this.labelOne.setTag(null);
        this.labelTwo.setTag(null);
        this.labelThree.setTag(null);
        this.iconOne.setTag(null);
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rowOne.setTag(null);
        this.rowTwo.setTag(null);
        this.rowThree.setTag(null);
        this.valueOne.setTag(null);
        this.valueTwo.setTag(null);
        this.valueThree.setTag(null);
        this.detailOne.setTag(null);
        this.detailTwo.setTag(null);
        this.detailThree.setTag(null);
        this.amountOne.setTag(null);
        this.amountTwo.setTag(null);
        this.amountThree.setTag(null);
        this.noteOne.setTag(null);
        this.noteTwo.setTag(null);
        this.noteThree.setTag(null);
        this.totalOne.setTag(null);
        this.totalTwo.setTag(null);
        this.captionOne.setTag(null);
        this.captionTwo.setTag(null);
        this.captionThree.setTag(null);
        this.subtitleOne.setTag(null);
        this.subtitleTwo.setTag(null);
        this.subtitleThree.setTag(null);
        // Records this binding on the root so that DataBindingUtil.getBinding on that view finds
        // it.
        setRootTag(root);
        // Requests the first pass; invalidateAll overwrites the all-ones starting mask with 0x800.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setTaxExchange((ObservableLifeItem) variable);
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
    public void setTaxExchange(@Nullable com.taltedex.calendar.lifeServices.ObservableLifeItem TaxExchange) {
        updateRegistration(0, TaxExchange);
        this.mTaxExchange = TaxExchange;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses property id 2, the same id setVariable maps to the item.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onTaxExchangeChanged((ObservableLifeItem) object, fieldId);
        }
        return false;
    }
    // each observed property of the item marks its own dirty flag
    private boolean onTaxExchangeChanged(ObservableLifeItem TaxExchange, int fieldId) {
        // fieldId 0 reports a change to the whole item and sets 0x1, present in every text mask.
        // Each remaining id sets one bit, tested by exactly one view's mask.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // For example, fieldId 7 sets 0x8; of the text masks only 0x809 contains it, so the next
        // pass calls getSubtitle and updates captionTwo only.
        if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // An unrecognised property id returns false and leaves the mask as it was, so no rebind
        // follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the mask inside the lock means a change that arrives mid-pass sets
        // new bits and gets its own pass. The getters run after the lock is released.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.taltedex.calendar.lifeServices.ObservableLifeItem taxExchange = mTaxExchange;
        java.lang.String taxExchangeFirstLine = null;
        java.lang.String taxExchangeSubtitle = null;
        java.lang.String taxExchangeNote = null;
        android.view.View.OnClickListener clickListener = mClickListener;
        java.lang.String taxExchangeDate = null;
        java.lang.String taxExchangeThirdLine = null;
        java.lang.String taxExchangePlace = null;
        java.lang.String taxExchangeSecondLine = null;
        java.lang.String taxExchangeTime = null;
        java.lang.String taxExchangeTitle = null;

        // 0xffd covers every bit but the listener bit 0x2.
        if ((dirtyFlags & 0xffdL) != 0) {


            // A getter runs only if its property bit, 0x1 or 0x800 is present, and a null item
            // leaves its string null. With mask 0x400, set by fieldId 5, 0x400 & 0xc01 is nonzero
            // so getThirdLine runs, while 0x400 & 0x841 is zero and getTime is skipped.
            if (((dirtyFlags & 0xc01L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.thirdLine
                        taxExchangeThirdLine = taxExchange.getThirdLine();
                    }
            }
            if (((dirtyFlags & 0x841L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.time
                        taxExchangeTime = taxExchange.getTime();
                    }
            }
            if (((dirtyFlags & 0xa01L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.note
                        taxExchangeNote = taxExchange.getNote();
                    }
            }
            if (((dirtyFlags & 0x805L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.title
                        taxExchangeTitle = taxExchange.getTitle();
                    }
            }
            if (((dirtyFlags & 0x901L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.place
                        taxExchangePlace = taxExchange.getPlace();
                    }
            }
            if (((dirtyFlags & 0x809L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.subtitle
                        taxExchangeSubtitle = taxExchange.getSubtitle();
                    }
            }
            if (((dirtyFlags & 0x881L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.secondLine
                        taxExchangeSecondLine = taxExchange.getSecondLine();
                    }
            }
            if (((dirtyFlags & 0x821L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.date
                        taxExchangeDate = taxExchange.getDate();
                    }
            }
            if (((dirtyFlags & 0x811L) != 0)) {
                    if (taxExchange != null) {
                        // read TaxExchange.firstLine
                        taxExchangeFirstLine = taxExchange.getFirstLine();
                    }
            }
        }
        // Triggered by 0x2 or 0x800: one listener, which may be null, goes on all 21 clickable
        // views. Cursors, flags, captions and subtitles are never given it.
        if ((dirtyFlags & 0x802L) != 0) {

            this.labelOne.setOnClickListener(clickListener);
            this.labelTwo.setOnClickListener(clickListener);
            this.labelThree.setOnClickListener(clickListener);
            this.iconOne.setOnClickListener(clickListener);
            this.rowOne.setOnClickListener(clickListener);
            this.rowTwo.setOnClickListener(clickListener);
            this.rowThree.setOnClickListener(clickListener);
            this.valueOne.setOnClickListener(clickListener);
            this.valueTwo.setOnClickListener(clickListener);
            this.valueThree.setOnClickListener(clickListener);
            this.detailOne.setOnClickListener(clickListener);
            this.detailTwo.setOnClickListener(clickListener);
            this.detailThree.setOnClickListener(clickListener);
            this.amountOne.setOnClickListener(clickListener);
            this.amountTwo.setOnClickListener(clickListener);
            this.amountThree.setOnClickListener(clickListener);
            this.noteOne.setOnClickListener(clickListener);
            this.noteTwo.setOnClickListener(clickListener);
            this.noteThree.setOnClickListener(clickListener);
            this.totalOne.setOnClickListener(clickListener);
            this.totalTwo.setOnClickListener(clickListener);
        }
        // Every setText block uses the mask of the getter that produced its string, so no view
        // receives a null caused only by a skipped getter.
        if ((dirtyFlags & 0x811L) != 0) {

            TextViewBindingAdapter.setText(this.labelOne, taxExchangeFirstLine);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            TextViewBindingAdapter.setText(this.labelTwo, taxExchangeSecondLine);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            TextViewBindingAdapter.setText(this.labelThree, taxExchangeThirdLine);
        }
        // The names mislead here: captionOne shows the item's title, captionThree its date, and
        // subtitleOne, subtitleTwo and subtitleThree show time, place and note.
        if ((dirtyFlags & 0x805L) != 0) {

            TextViewBindingAdapter.setText(this.captionOne, taxExchangeTitle);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            TextViewBindingAdapter.setText(this.captionTwo, taxExchangeSubtitle);
        }
        if ((dirtyFlags & 0x821L) != 0) {

            TextViewBindingAdapter.setText(this.captionThree, taxExchangeDate);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleOne, taxExchangeTime);
        }
        if ((dirtyFlags & 0x901L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleTwo, taxExchangePlace);
        }
        if ((dirtyFlags & 0xa01L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleThree, taxExchangeNote);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
