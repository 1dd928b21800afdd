/*
 * Wraps an item from viewholder_mix_content_no_longer_available whose root is one TextView with no
 * child views to resolve; inflate creates it, and bind only checks and casts the root.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirivia.museesculture.R;

public final class MixContentUnavailableBinding {
  @NonNull
  private final TextView rootView;

  private MixContentUnavailableBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MixContentUnavailableBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewholder_mix_content_no_longer_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixContentUnavailableBinding bind(@NonNull View rootView) {
    // A null root gives a NullPointerException with the message rootView; any root other than a
    // TextView fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new MixContentUnavailableBinding((TextView) rootView);
  }
}
