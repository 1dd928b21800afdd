/*
 * Wraps an item from viewholder_apps_listing_recent whose root is itself a RecyclerView with no
 * child views; inflate builds it, and bind checks and casts the root, which callers reach through
 * getRoot.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivia.museesculture.R;

public final class RecentAppsListingBinding {
  @NonNull
  private final RecyclerView rootView;

  private RecentAppsListingBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecentAppsListingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewholder_apps_listing_recent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecentAppsListingBinding bind(@NonNull View rootView) {
    // A null root raises NullPointerException with the message rootView; a root that is not a
    // RecyclerView fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RecentAppsListingBinding((RecyclerView) rootView);
  }
}
