/*
 * Holds typed references to the views of the detail_frame layout, plus the five bindable values
 * that drive them: a wallpaper, a detail view model and three bad-value flags. The setters are
 * abstract and are implemented by a subclass. The static inflate overloads build the view tree
 * from R.layout.detail_frame through ViewDataBinding.inflateInternal, and the bind overloads
 * attach to a tree that is already inflated. Overloads without a component pass DataBindingUtil's
 * default component. Each getter returns what the last setter stored, so it reads null or false
 * until a setter runs.
 */
package com.bririrel.android.wallpapers.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.bririrel.android.wallpapers.R;
import com.bririrel.android.wallpapers.ui.detail.DetailViewModel;
import com.bririrel.android.wallpapers.vo.Wallpaper;

public abstract class DetailFrameBinding extends ViewDataBinding {
  @NonNull
  public final TextView author;

  @NonNull
  public final TextView categories;

  @NonNull
  public final ScrollView detailScrollview;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView license;

  @NonNull
  public final TextView name;

  @NonNull
  public final Button setButton;

  @NonNull
  public final TextView url;

  @Bindable
  protected Wallpaper mWallpaper;

  @Bindable
  protected DetailViewModel mViewmodel;

  /**
   * In DetailFrameBindingImpl each of these three flags, when true, hides one text view (name,
   * categories or license) by setting it to GONE.
   */
  @Bindable
  protected boolean mBadName;

  @Bindable
  protected boolean mBadCategory;

  @Bindable
  protected boolean mBadLicense;

  /**
   * _localFieldCount sizes the superclass's table of observed values, and DetailFrameBindingImpl
   * passes 5 for its five LiveData slots. The view arguments arrive already located by that
   * subclass.
   */
  protected DetailFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView author, TextView categories, ScrollView detailScrollview, Button downloadButton,
      ImageView image, TextView license, TextView name, Button setButton, TextView url) {
    super(_bindingComponent, _root, _localFieldCount);
    this.author = author;
    this.categories = categories;
    this.detailScrollview = detailScrollview;
    this.downloadButton = downloadButton;
    this.image = image;
    this.license = license;
    this.name = name;
    this.setButton = setButton;
    this.url = url;
  }

  @Nullable
  public Wallpaper getWallpaper() {
    return mWallpaper;
  }

  public abstract void setWallpaper(@Nullable Wallpaper wallpaper);

  @Nullable
  public DetailViewModel getViewmodel() {
    return mViewmodel;
  }

  public abstract void setViewmodel(@Nullable DetailViewModel viewmodel);

  /**
   * False until setBadName is called, since a boolean field defaults to false.
   */
  public boolean getBadName() {
    return mBadName;
  }

  public abstract void setBadName(boolean badName);

  public boolean getBadCategory() {
    return mBadCategory;
  }

  public abstract void setBadCategory(boolean badCategory);

  public boolean getBadLicense() {
    return mBadLicense;
  }

  public abstract void setBadLicense(boolean badLicense);

  @NonNull
  public static DetailFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetailFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added under root; the binding for it is returned
    // either way.
    return ViewDataBinding.<DetailFrameBinding>inflateInternal(inflater, R.layout.detail_frame, root, attachToRoot, component);
  }

  @NonNull
  public static DetailFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DetailFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the tree is built detached and gets no layout parameters from a
    // parent.
    return ViewDataBinding.<DetailFrameBinding>inflateInternal(inflater, R.layout.detail_frame, null, false, component);
  }

  public static DetailFrameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DetailFrameBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on view being the root of a detail_frame layout, because bind resolves the
    // binding class from that layout id.
    return (DetailFrameBinding)bind(component, view, R.layout.detail_frame);
  }
}
