/*
 * Tracks pending work as a bit mask. Each setter and each observed LiveData change sets its own
 * bit and requests a rebind. executeBindings then copies and clears the mask and updates only the
 * views whose bits were set. The three bad flags switch name, categories and license between GONE
 * and VISIBLE. The view model's five LiveData values supply the text of name, categories, url,
 * license and author. Each LiveData sits in one of five local field slots, and onFieldChange turns
 * its change notices back into mask bits. Bit 0x400 stands for "everything", so every update
 * condition tests it too.
 */
package com.bririrel.android.wallpapers.databinding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.bririrel.android.wallpapers.R;
import com.bririrel.android.wallpapers.ui.detail.DetailViewModel;
import com.bririrel.android.wallpapers.vo.Wallpaper;

public class DetailFrameBindingImpl extends DetailFrameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of views that have an id but no expression to their slots in the bindings
     * array; the slots are used by the constructor casts.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.detail_scrollview, 6);
        sViewsWithIds.put(R.id.image, 7);
        sViewsWithIds.put(R.id.download_button, 8);
        sViewsWithIds.put(R.id.set_button, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // dirty flags
    private long mDirtyFlags = -1L;

    public DetailFrameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 10-slot array. Slot 0 is the root LinearLayout, slots 1 to 5 are the
        // bound text views, and slots 6 to 9 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private DetailFrameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot pairing for the text views: 1 is name, 2 is categories, 3 is license, 4 is author
        // and 5 is url.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ScrollView) bindings[6]
            , (android.widget.Button) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[5]
            );
        this.author.setTag(null);
        this.categories.setTag(null);
        this.license.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        this.url.setTag(null);
        // Stores this binding on the root view so it can later be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough, because every update condition in executeBindings
                // includes 0x400; for example, 0x420 covers categories visibility.
                mDirtyFlags = 0x400L;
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
        // Dispatches by id: 1 is wallpaper, 2 is viewmodel, 3 is badLicense, 4 is badCategory and
        // 5 is badName; any other id returns false. For the boolean ids, a null variable makes the
        // unboxing cast throw NullPointerException.
        boolean variableSet = true;
        if (4 == variableId) {
            setBadCategory((boolean) variable);
        }
        else if (3 == variableId) {
            setBadLicense((boolean) variable);
        }
        else if (5 == variableId) {
            setBadName((boolean) variable);
        }
        else if (1 == variableId) {
            setWallpaper((com.bririrel.android.wallpapers.vo.Wallpaper) variable);
        }
        else if (2 == variableId) {
            setViewmodel((com.bririrel.android.wallpapers.ui.detail.DetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBadCategory(boolean BadCategory) {
        this.mBadCategory = BadCategory;
        synchronized(this) {
            // 0x20 is the badCategory bit. notifyPropertyChanged(4) informs observers of property
            // id 4, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setBadLicense(boolean BadLicense) {
        this.mBadLicense = BadLicense;
        synchronized(this) {
            // 0x40 is the badLicense bit, announced as property id 3.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setBadName(boolean BadName) {
        this.mBadName = BadName;
        synchronized(this) {
            // 0x80 is the badName bit, announced as property id 5.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public void setWallpaper(@Nullable Wallpaper Wallpaper) {
        // Only stores the value; it sets no dirty bit and requests no rebind, and executeBindings
        // does not read it.
        this.mWallpaper = Wallpaper;
    }
    public void setViewmodel(@Nullable DetailViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x200 is part of every LiveData mask (0x601 through 0x610), so a new view model
            // makes all five values be fetched and registered again.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration. A true result means a bit
        // was recorded, which lets the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelModdedName((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewmodelModdedCategories((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewmodelSpannedLink((LiveData<Spanned>) object, fieldId);
            case 3 :
                return onChangeViewmodelSpannedLicense((LiveData<Spanned>) object, fieldId);
            case 4 :
                return onChangeViewmodelSpannedAuthor((LiveData<Spanned>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelModdedName(LiveData<String> ViewmodelModdedName, int fieldId) {
        // fieldId 0 means the whole value changed, which is how a LiveData reports; 0x1 marks
        // moddedName.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelModdedCategories(LiveData<String> ViewmodelModdedCategories, int fieldId) {
        // 0x2 marks moddedCategories.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSpannedLink(LiveData<Spanned> ViewmodelSpannedLink, int fieldId) {
        // 0x4 marks spannedLink.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSpannedLicense(LiveData<Spanned> ViewmodelSpannedLicense, int fieldId) {
        // 0x8 marks spannedLicense.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelSpannedAuthor(LiveData<Spanned> ViewmodelSpannedAuthor, int fieldId) {
        // 0x10 marks spannedAuthor.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets a fresh bit for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean badCategory = mBadCategory;
        boolean badLicense = mBadLicense;
        boolean badName = mBadName;
        androidx.lifecycle.LiveData<android.text.Spanned> viewmodelSpannedAuthor = null;
        androidx.lifecycle.LiveData<android.text.Spanned> viewmodelSpannedLicense = null;
        androidx.lifecycle.LiveData<android.text.Spanned> viewmodelSpannedLink = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelModdedCategories = null;
        androidx.lifecycle.LiveData<java.lang.String> viewmodelModdedName = null;
        android.text.Spanned viewmodelSpannedAuthorGetValue = null;
        int badCategoryViewGONEViewVISIBLE = 0;
        com.bririrel.android.wallpapers.ui.detail.DetailViewModel viewmodel = mViewmodel;
        android.text.Spanned viewmodelSpannedLinkGetValue = null;
        android.text.Spanned viewmodelSpannedLicenseGetValue = null;
        int badLicenseViewGONEViewVISIBLE = 0;
        int badNameViewGONEViewVISIBLE = 0;
        java.lang.String viewmodelModdedCategoriesGetValue = null;
        java.lang.String viewmodelModdedNameGetValue = null;

        // 0x420 is the badCategory bit or full invalidation. The extra 0x4000 or 0x2000 bit
        // records which branch was taken and is not read again here. For example, badCategory true
        // gives View.GONE.
        if ((dirtyFlags & 0x420L) != 0) {
                if (badCategory) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }

                // read badCategory ? View.GONE : View.VISIBLE
                badCategoryViewGONEViewVISIBLE = ((badCategory) ? (View.GONE) : (View.VISIBLE));
        }
        // 0x440 is the badLicense bit or full invalidation.
        if ((dirtyFlags & 0x440L) != 0) {
                if (badLicense) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }

                // read badLicense ? View.GONE : View.VISIBLE
                badLicenseViewGONEViewVISIBLE = ((badLicense) ? (View.GONE) : (View.VISIBLE));
        }
        // 0x480 is the badName bit or full invalidation.
        if ((dirtyFlags & 0x480L) != 0) {
                if (badName) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }

                // read badName ? View.GONE : View.VISIBLE
                badNameViewGONEViewVISIBLE = ((badName) ? (View.GONE) : (View.VISIBLE));
        }
        // 0x61f is the five LiveData bits (0x1 to 0x10) plus 0x200 for the view model and 0x400
        // for full invalidation; if none is set, no LiveData is read.
        if ((dirtyFlags & 0x61fL) != 0) {


            // 0x601 is the moddedName bit, the view model bit or full invalidation. For example, a
            // mask of just 0x1 runs only this block and later updates only the name text.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.moddedName
                        viewmodelModdedName = viewmodel.getModdedName();
                    }
                    // Points slot 0 at the current LiveData so its later changes reach
                    // onFieldChange. With no view model, null is passed and the slot no longer
                    // follows the old one.
                    updateLiveDataRegistration(0, viewmodelModdedName);


                    // A missing view model or LiveData leaves the text value null.
                    if (viewmodelModdedName != null) {
                        // read viewmodel.moddedName.getValue()
                        viewmodelModdedNameGetValue = viewmodelModdedName.getValue();
                    }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.moddedCategories
                        viewmodelModdedCategories = viewmodel.getModdedCategories();
                    }
                    // Slot 1 follows moddedCategories in the same way.
                    updateLiveDataRegistration(1, viewmodelModdedCategories);


                    if (viewmodelModdedCategories != null) {
                        // read viewmodel.moddedCategories.getValue()
                        viewmodelModdedCategoriesGetValue = viewmodelModdedCategories.getValue();
                    }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.spannedLink
                        viewmodelSpannedLink = viewmodel.getSpannedLink();
                    }
                    // Slot 2 follows spannedLink.
                    updateLiveDataRegistration(2, viewmodelSpannedLink);


                    if (viewmodelSpannedLink != null) {
                        // read viewmodel.spannedLink.getValue()
                        viewmodelSpannedLinkGetValue = viewmodelSpannedLink.getValue();
                    }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.spannedLicense
                        viewmodelSpannedLicense = viewmodel.getSpannedLicense();
                    }
                    // Slot 3 follows spannedLicense.
                    updateLiveDataRegistration(3, viewmodelSpannedLicense);


                    if (viewmodelSpannedLicense != null) {
                        // read viewmodel.spannedLicense.getValue()
                        viewmodelSpannedLicenseGetValue = viewmodelSpannedLicense.getValue();
                    }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.spannedAuthor
                        viewmodelSpannedAuthor = viewmodel.getSpannedAuthor();
                    }
                    // Slot 4 follows spannedAuthor.
                    updateLiveDataRegistration(4, viewmodelSpannedAuthor);


                    if (viewmodelSpannedAuthor != null) {
                        // read viewmodel.spannedAuthor.getValue()
                        viewmodelSpannedAuthorGetValue = viewmodelSpannedAuthor.getValue();
                    }
            }
        }

        // Views are written only after all values are read, and each write repeats the condition
        // of the block that computed its value, so no view receives a default that was never
        // computed.
        if ((dirtyFlags & 0x420L) != 0) {

            this.categories.setVisibility(badCategoryViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x440L) != 0) {

            this.license.setVisibility(badLicenseViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x480L) != 0) {

            this.name.setVisibility(badNameViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            // Author text comes from spannedAuthor, under the same 0x610 condition used to read
            // it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.author, viewmodelSpannedAuthorGetValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.license, viewmodelSpannedLicenseGetValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            // The url view shows spannedLink.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.url, viewmodelSpannedLinkGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.categories, viewmodelModdedCategoriesGetValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            // The name view shows moddedName. It can also be hidden by badName, and visibility and
            // text are set independently.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewmodelModdedNameGetValue);
        }
    }
}
