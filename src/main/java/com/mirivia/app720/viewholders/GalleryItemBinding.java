/*
 * Wraps the gallery_item layout, whose root is itself a SimpleDraweeView. inflate creates the view
 * and bind only casts an existing one, so the binding holds that single view.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mirivia.museesculture.R;

/**
 * Binding for the gallery_item layout, a single image view root that viewholder_mix_gallery
 * includes three times.
 */
public final class GalleryItemBinding {
  @NonNull
  private final SimpleDraweeView rootView;

  private GalleryItemBinding(@NonNull SimpleDraweeView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public SimpleDraweeView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the inflated root rather than the parent is returned; it is
    // added to the parent afterwards on request.
    View root = inflater.inflate(R.layout.gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleryItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type fails here with ClassCastException.
    return new GalleryItemBinding((SimpleDraweeView) rootView);
  }
}
