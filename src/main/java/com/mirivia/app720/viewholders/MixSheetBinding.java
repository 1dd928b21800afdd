/*
 * Wraps a sheet row from viewholder_mix_sheet: a ConstraintLayout root with a reorder image, a
 * container layout, a drawee image, a nested tag box sub-layout and eight text views. inflate
 * builds the row and hands it to bind. bind resolves the twelve children strictly in declaration
 * order and binds the tag box through TagContainerBoxBinding as soon as it is found. It constructs
 * the binding only when nothing is missing. Callers get final public fields and the root via
 * getRoot, and no field changes after construction.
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
import com.facebook.drawee.view.SimpleDraweeView;

public final class MixSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewSheetReorder;

  @NonNull
  public final LinearLayout linearLayoutSheet;

  @NonNull
  public final SimpleDraweeView simpleDraweeViewSheet;

  /**
   * Nested binding over the view with the id tagContainerBox; the sub-layout's children are
   * reached through it rather than through fields here.
   */
  @NonNull
  public final TagContainerBoxBinding tagContainerBox;

  @NonNull
  public final TextView textViewSheetAddress;

  @NonNull
  public final TextView textViewSheetDate;

  @NonNull
  public final TextView textViewSheetDateCreated;

  @NonNull
  public final TextView textViewSheetDistance;

  @NonNull
  public final TextView textViewSheetPlace;

  @NonNull
  public final TextView textViewSheetPrice;

  @NonNull
  public final TextView textViewSheetSchedule;

  @NonNull
  public final TextView textViewSheetTitle;

  private MixSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewSheetReorder, @NonNull LinearLayout linearLayoutSheet,
      @NonNull SimpleDraweeView simpleDraweeViewSheet,
      @NonNull TagContainerBoxBinding tagContainerBox, @NonNull TextView textViewSheetAddress,
      @NonNull TextView textViewSheetDate, @NonNull TextView textViewSheetDateCreated,
      @NonNull TextView textViewSheetDistance, @NonNull TextView textViewSheetPlace,
      @NonNull TextView textViewSheetPrice, @NonNull TextView textViewSheetSchedule,
      @NonNull TextView textViewSheetTitle) {
    this.rootView = rootView;
    this.imageViewSheetReorder = imageViewSheetReorder;
    this.linearLayoutSheet = linearLayoutSheet;
    this.simpleDraweeViewSheet = simpleDraweeViewSheet;
    this.tagContainerBox = tagContainerBox;
    this.textViewSheetAddress = textViewSheetAddress;
    this.textViewSheetDate = textViewSheetDate;
    this.textViewSheetDateCreated = textViewSheetDateCreated;
    this.textViewSheetDistance = textViewSheetDistance;
    this.textViewSheetPlace = textViewSheetPlace;
    this.textViewSheetPrice = textViewSheetPrice;
    this.textViewSheetSchedule = textViewSheetSchedule;
    this.textViewSheetTitle = textViewSheetTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MixSheetBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the row root, which is what bind needs; when
    // attachToParent is set, the row is added to parent afterwards.
    View root = inflater.inflate(R.layout.viewholder_mix_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixSheetBinding bind(@NonNull View rootView) {
    // Tracks the id of the current lookup, so after a break it identifies the view that was
    // absent.
    int id;
    missingId: {
      id = R.id.imageViewSheetReorder;
      ImageView imageViewSheetReorder = rootView.findViewById(id);
      if (imageViewSheetReorder == null) {
        break missingId;
      }

      id = R.id.linearLayoutSheet;
      LinearLayout linearLayoutSheet = rootView.findViewById(id);
      if (linearLayoutSheet == null) {
        break missingId;
      }

      id = R.id.simpleDraweeViewSheet;
      SimpleDraweeView simpleDraweeViewSheet = rootView.findViewById(id);
      if (simpleDraweeViewSheet == null) {
        break missingId;
      }

      // The tag box is looked up as a plain View and converted only after the null check, so a
      // missing box is reported by its own id instead of failing inside
      // TagContainerBoxBinding.bind.
      id = R.id.tagContainerBox;
      View tagContainerBox = rootView.findViewById(id);
      if (tagContainerBox == null) {
        break missingId;
      }
      TagContainerBoxBinding binding_tagContainerBox = TagContainerBoxBinding.bind(tagContainerBox);

      id = R.id.textViewSheetAddress;
      TextView textViewSheetAddress = rootView.findViewById(id);
      if (textViewSheetAddress == null) {
        break missingId;
      }

      id = R.id.textViewSheetDate;
      TextView textViewSheetDate = rootView.findViewById(id);
      if (textViewSheetDate == null) {
        break missingId;
      }

      id = R.id.textViewSheetDateCreated;
      TextView textViewSheetDateCreated = rootView.findViewById(id);
      if (textViewSheetDateCreated == null) {
        break missingId;
      }

      id = R.id.textViewSheetDistance;
      TextView textViewSheetDistance = rootView.findViewById(id);
      if (textViewSheetDistance == null) {
        break missingId;
      }

      id = R.id.textViewSheetPlace;
      TextView textViewSheetPlace = rootView.findViewById(id);
      if (textViewSheetPlace == null) {
        break missingId;
      }

      id = R.id.textViewSheetPrice;
      TextView textViewSheetPrice = rootView.findViewById(id);
      if (textViewSheetPrice == null) {
        break missingId;
      }

      id = R.id.textViewSheetSchedule;
      TextView textViewSheetSchedule = rootView.findViewById(id);
      if (textViewSheetSchedule == null) {
        break missingId;
      }

      id = R.id.textViewSheetTitle;
      TextView textViewSheetTitle = rootView.findViewById(id);
      if (textViewSheetTitle == null) {
        break missingId;
      }

      // The root is cast last, after all children were found, so a root of the wrong class shows
      // up as ClassCastException only when the layout is otherwise complete.
      return new MixSheetBinding((ConstraintLayout) rootView, imageViewSheetReorder,
          linearLayoutSheet, simpleDraweeViewSheet, binding_tagContainerBox, textViewSheetAddress,
          textViewSheetDate, textViewSheetDateCreated, textViewSheetDistance, textViewSheetPlace,
          textViewSheetPrice, textViewSheetSchedule, textViewSheetTitle);
    }
    // For example, if textViewSheetPrice and textViewSheetTitle are both missing, lookups stop at
    // the price view. The message then names textViewSheetPrice in package:id/name form, and the
    // title view is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
