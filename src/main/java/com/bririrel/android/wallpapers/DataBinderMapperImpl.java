/*
 * Gives Android data binding the binding class for a layout id or a root view's tag, and the
 * layout id for a tag. detail_frame is the only layout with a mapping. Any other layout id gives a
 * null binding, and any other tag gives layout id 0.
 */
package com.bririrel.android.wallpapers;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bririrel.android.wallpapers.databinding.DetailFrameBindingImpl;

/**
 * What the data-binding compiler writes for this app: detail_frame is its one bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.detail_frame) {
      // The tag check stops views from another inflation being bound as detail_frame. A matching
      // layout id with any other tag throws, while an unknown layout id only returns null.
      if ("layout/detail_frame_0".equals(view.getTag())) {
        return new DetailFrameBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for detail_frame is invalid. Received: " + view.getTag());
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // This is the reverse of the tag check above, so 0 means that no layout belongs to the tag.
    return "layout/detail_frame_0".equals(tag) ? R.layout.detail_frame : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
