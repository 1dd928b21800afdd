/*
 * Wraps the tag_container_box layout, whose root LinearLayout is the only view the binding keeps.
 * inflate creates the layout, adds it to the parent on request, and passes it to bind.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.mirivia.museesculture.R;

/**
 * Binding for the tag_container_box layout, whose root is the box that holds a sheet's tags.
 */
public final class TagContainerBoxBinding {
  @NonNull
  private final LinearLayout rootView;

  private TagContainerBoxBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagContainerBoxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tag_container_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagContainerBoxBinding bind(@NonNull View rootView) {
    // Checked despite the NonNull annotation, which Java callers do not have to respect.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException when the root is not a LinearLayout.
    return new TagContainerBoxBinding((LinearLayout) rootView);
  }
}
