/*
 * Wraps a wall section from viewholder_wall_horizontal_recyclerview: a ConstraintLayout root
 * holding a RecyclerView and two text views. inflate builds the section and passes it to bind.
 * bind resolves the three children by id in order and returns a binding with final fields, or
 * throws naming the first one missing.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirivia.museesculture.R;

public final class WallHorizontalRecyclerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewItems;

  @NonNull
  public final TextView textViewItemsTitle;

  @NonNull
  public final TextView textViewSeeAll;

  private WallHorizontalRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewItems, @NonNull TextView textViewItemsTitle,
      @NonNull TextView textViewSeeAll) {
    this.rootView = rootView;
    this.recyclerViewItems = recyclerViewItems;
    this.textViewItemsTitle = textViewItemsTitle;
    this.textViewSeeAll = textViewSeeAll;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WallHorizontalRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Unattached inflation makes the returned view the section root that bind needs; the later
    // addView is what attaches it.
    View root = inflater.inflate(R.layout.viewholder_wall_horizontal_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WallHorizontalRecyclerBinding bind(@NonNull View rootView) {
    int id;
    // If recyclerViewItems is found but textViewItemsTitle is not, id holds textViewItemsTitle
    // when the block is left, so the message below names it and textViewSeeAll is never checked.
    missingId: {
      id = R.id.recyclerViewItems;
      RecyclerView recyclerViewItems = rootView.findViewById(id);
      if (recyclerViewItems == null) {
        break missingId;
      }

      id = R.id.textViewItemsTitle;
      TextView textViewItemsTitle = rootView.findViewById(id);
      if (textViewItemsTitle == null) {
        break missingId;
      }

      id = R.id.textViewSeeAll;
      TextView textViewSeeAll = rootView.findViewById(id);
      if (textViewSeeAll == null) {
        break missingId;
      }

      return new WallHorizontalRecyclerBinding((ConstraintLayout) rootView, recyclerViewItems,
          textViewItemsTitle, textViewSeeAll);
    }
    // Resolves the failing id to its package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
