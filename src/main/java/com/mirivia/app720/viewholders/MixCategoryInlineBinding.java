/*
 * Wraps a category row from viewholder_mix_category_inline made of two image views, a drawee image
 * and a title text view under a ConstraintLayout root. inflate creates the row and passes its root
 * to bind. bind finds the four children by id in a fixed order and returns a binding only when all
 * are present. Otherwise it throws, naming the first missing id.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirivia.museesculture.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class MixCategoryInlineBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewCategory;

  @NonNull
  public final ImageView imageViewCategoryReorder;

  @NonNull
  public final SimpleDraweeView simpleDraweeViewCategory;

  @NonNull
  public final TextView textViewCategoryTitle;

  private MixCategoryInlineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewCategory, @NonNull ImageView imageViewCategoryReorder,
      @NonNull SimpleDraweeView simpleDraweeViewCategory,
      @NonNull TextView textViewCategoryTitle) {
    this.rootView = rootView;
    this.imageViewCategory = imageViewCategory;
    this.imageViewCategoryReorder = imageViewCategoryReorder;
    this.simpleDraweeViewCategory = simpleDraweeViewCategory;
    this.textViewCategoryTitle = textViewCategoryTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MixCategoryInlineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated row rather than parent; the optional
    // add follows.
    View root = inflater.inflate(R.layout.viewholder_mix_category_inline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixCategoryInlineBinding bind(@NonNull View rootView) {
    int id;
    // The order of lookups decides which id is reported: if both the reorder image and the title
    // are absent, the message names imageViewCategoryReorder because it is checked first.
    missingId: {
      id = R.id.imageViewCategory;
      ImageView imageViewCategory = rootView.findViewById(id);
      if (imageViewCategory == null) {
        break missingId;
      }

      id = R.id.imageViewCategoryReorder;
      ImageView imageViewCategoryReorder = rootView.findViewById(id);
      if (imageViewCategoryReorder == null) {
        break missingId;
      }

      id = R.id.simpleDraweeViewCategory;
      SimpleDraweeView simpleDraweeViewCategory = rootView.findViewById(id);
      if (simpleDraweeViewCategory == null) {
        break missingId;
      }

      id = R.id.textViewCategoryTitle;
      TextView textViewCategoryTitle = rootView.findViewById(id);
      if (textViewCategoryTitle == null) {
        break missingId;
      }

      return new MixCategoryInlineBinding((ConstraintLayout) rootView, imageViewCategory,
          imageViewCategoryReorder, simpleDraweeViewCategory, textViewCategoryTitle);
    }
    // id still holds the value set just before the failing lookup, and getResourceName turns it
    // into a readable package:id/name string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
