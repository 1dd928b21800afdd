/*
 * Wraps a sheet listing row from viewholder_mix_sheet_listing: a ConstraintLayout root holding an
 * image view, a container layout, a nested tag box sub-layout and eight text views. inflate
 * creates the row and passes its root to bind. bind looks up the eleven children in declaration
 * order and wraps the tag box in a TagContainerBoxBinding once it is found. It either constructs
 * the binding with every field set or throws. It looks up the same tagContainerBox id as
 * MixSheetBinding, so one nested binding type serves both rows.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirivia.museesculture.R;

public final class MixSheetListingBinding {
  /**
   * Root of the row, kept private so it is reached only through getRoot; its type matches the cast
   * in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewSheetListingCartPlus;

  @NonNull
  public final LinearLayout linearLayoutListingSheet;

  /**
   * Nested binding over the view with the id tagContainerBox, built in bind by
   * TagContainerBoxBinding.bind after that view was found.
   */
  @NonNull
  public final TagContainerBoxBinding tagContainerBox;

  @NonNull
  public final TextView textViewSheetListingAddress;

  @NonNull
  public final TextView textViewSheetListingDate;

  @NonNull
  public final TextView textViewSheetListingDateCreated;

  @NonNull
  public final TextView textViewSheetListingDistance;

  @NonNull
  public final TextView textViewSheetListingPlace;

  @NonNull
  public final TextView textViewSheetListingPrice;

  @NonNull
  public final TextView textViewSheetListingSchedule;

  @NonNull
  public final TextView textViewSheetListingTitle;

  private MixSheetListingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewSheetListingCartPlus,
      @NonNull LinearLayout linearLayoutListingSheet,
      @NonNull TagContainerBoxBinding tagContainerBox,
      @NonNull TextView textViewSheetListingAddress,
      @NonNull TextView textViewSheetListingDate,
      @NonNull TextView textViewSheetListingDateCreated,
      @NonNull TextView textViewSheetListingDistance,
      @NonNull TextView textViewSheetListingPlace,
      @NonNull TextView textViewSheetListingPrice,
      @NonNull TextView textViewSheetListingSchedule,
      @NonNull TextView textViewSheetListingTitle) {
    this.rootView = rootView;
    this.imageViewSheetListingCartPlus = imageViewSheetListingCartPlus;
    this.linearLayoutListingSheet = linearLayoutListingSheet;
    this.tagContainerBox = tagContainerBox;
    this.textViewSheetListingAddress = textViewSheetListingAddress;
    this.textViewSheetListingDate = textViewSheetListingDate;
    this.textViewSheetListingDateCreated = textViewSheetListingDateCreated;
    this.textViewSheetListingDistance = textViewSheetListingDistance;
    this.textViewSheetListingPlace = textViewSheetListingPlace;
    this.textViewSheetListingPrice = textViewSheetListingPrice;
    this.textViewSheetListingSchedule = textViewSheetListingSchedule;
    this.textViewSheetListingTitle = textViewSheetListingTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MixSheetListingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent while
    // returning the row root itself; the explicit addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.viewholder_mix_sheet_listing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixSheetListingBinding bind(@NonNull View rootView) {
    // Holds the id being resolved, so the throw after the block reports the view whose lookup
    // returned null.
    int id;
    // Each null result jumps past the return. Lookups after the failing one never run, so only the
    // first missing id is reported.
    missingId: {
      id = R.id.imageViewSheetListingCartPlus;
      ImageView imageViewSheetListingCartPlus = rootView.findViewById(id);
      if (imageViewSheetListingCartPlus == null) {
        break missingId;
      }

      id = R.id.linearLayoutListingSheet;
      LinearLayout linearLayoutListingSheet = rootView.findViewById(id);
      if (linearLayoutListingSheet == null) {
        break missingId;
      }

      // Found as a plain View and bound after its null check, so an absent tag box yields the
      // missing-id message rather than an error from the nested bind.
      id = R.id.tagContainerBox;
      View tagContainerBox = rootView.findViewById(id);
      if (tagContainerBox == null) {
        break missingId;
      }
      TagContainerBoxBinding binding_tagContainerBox = TagContainerBoxBinding.bind(tagContainerBox);

      id = R.id.textViewSheetListingAddress;
      TextView textViewSheetListingAddress = rootView.findViewById(id);
      if (textViewSheetListingAddress == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingDate;
      TextView textViewSheetListingDate = rootView.findViewById(id);
      if (textViewSheetListingDate == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingDateCreated;
      TextView textViewSheetListingDateCreated = rootView.findViewById(id);
      if (textViewSheetListingDateCreated == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingDistance;
      TextView textViewSheetListingDistance = rootView.findViewById(id);
      if (textViewSheetListingDistance == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingPlace;
      TextView textViewSheetListingPlace = rootView.findViewById(id);
      if (textViewSheetListingPlace == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingPrice;
      TextView textViewSheetListingPrice = rootView.findViewById(id);
      if (textViewSheetListingPrice == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingSchedule;
      TextView textViewSheetListingSchedule = rootView.findViewById(id);
      if (textViewSheetListingSchedule == null) {
        break missingId;
      }

      id = R.id.textViewSheetListingTitle;
      TextView textViewSheetListingTitle = rootView.findViewById(id);
      if (textViewSheetListingTitle == null) {
        break missingId;
      }

      // Reached only with all eleven children found; a root that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new MixSheetListingBinding((ConstraintLayout) rootView,
          imageViewSheetListingCartPlus, linearLayoutListingSheet, binding_tagContainerBox,
          textViewSheetListingAddress, textViewSheetListingDate, textViewSheetListingDateCreated,
          textViewSheetListingDistance, textViewSheetListingPlace, textViewSheetListingPrice,
          textViewSheetListingSchedule, textViewSheetListingTitle);
    }
    // For example, a row whose only missing child is textViewSheetListingSchedule passes ten
    // checks and breaks at the schedule lookup. It throws with that view's resource name in
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
