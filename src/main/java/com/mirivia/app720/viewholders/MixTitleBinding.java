/*
 * Wraps a title item from viewholder_mix_title whose root is a single TextView; inflate builds it,
 * and bind exposes that one view both through getRoot and as the textView field.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirivia.museesculture.R;

public final class MixTitleBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private MixTitleBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MixTitleBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewholder_mix_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root, cast a second time; no child lookup is made, so only a null or
    // non-TextView root can fail.
    TextView textView = (TextView) rootView;

    return new MixTitleBinding((TextView) rootView, textView);
  }
}
