/*
 * Wraps a title row whose whole layout, viewholder_apps_listing_title, is a single TextView, so
 * the binding holds only that root; inflate builds the row and defers to bind.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirivia.museesculture.R;

public final class AppsListingTitleBinding {
  @NonNull
  private final TextView rootView;

  private AppsListingTitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppsListingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewholder_apps_listing_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppsListingTitleBinding bind(@NonNull View rootView) {
    // A null root is rejected with a NullPointerException whose message is rootView; a root that
    // is not a TextView fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AppsListingTitleBinding((TextView) rootView);
  }
}
