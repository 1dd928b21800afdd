/*
 * Wraps a gallery row from viewholder_mix_gallery whose ConstraintLayout root holds three nested
 * gallery item sub-layouts, a reorder image, two linear layouts and four text views. inflate
 * builds the row and passes it to bind. bind resolves the children in declaration order and wraps
 * each nested item in its own GalleryItemBinding before moving on. The result is either a binding
 * with all ten references set or a NullPointerException naming the first id that was not found.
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

public final class MixGalleryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the first of three item slots. It wraps the view found under the id
   * imageViewGalleryItem1, so callers reach that slot's children through it.
   */
  @NonNull
  public final GalleryItemBinding galleryItem1;

  @NonNull
  public final GalleryItemBinding galleryItem2;

  @NonNull
  public final GalleryItemBinding galleryItem3;

  @NonNull
  public final ImageView imageViewGalleryReorder;

  @NonNull
  public final LinearLayout linearLayout3Points;

  @NonNull
  public final LinearLayout linearLayoutGallery;

  @NonNull
  public final TextView textViewGalleryDate;

  @NonNull
  public final TextView textViewGalleryDateCreated;

  @NonNull
  public final TextView textViewGalleryTitle;

  @NonNull
  public final TextView textViewPhotoCount;

  private MixGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull GalleryItemBinding galleryItem1, @NonNull GalleryItemBinding galleryItem2,
      @NonNull GalleryItemBinding galleryItem3, @NonNull ImageView imageViewGalleryReorder,
      @NonNull LinearLayout linearLayout3Points, @NonNull LinearLayout linearLayoutGallery,
      @NonNull TextView textViewGalleryDate, @NonNull TextView textViewGalleryDateCreated,
      @NonNull TextView textViewGalleryTitle, @NonNull TextView textViewPhotoCount) {
    this.rootView = rootView;
    this.galleryItem1 = galleryItem1;
    this.galleryItem2 = galleryItem2;
    this.galleryItem3 = galleryItem3;
    this.imageViewGalleryReorder = imageViewGalleryReorder;
    this.linearLayout3Points = linearLayout3Points;
    this.linearLayoutGallery = linearLayoutGallery;
    this.textViewGalleryDate = textViewGalleryDate;
    this.textViewGalleryDateCreated = textViewGalleryDateCreated;
    this.textViewGalleryTitle = textViewGalleryTitle;
    this.textViewPhotoCount = textViewPhotoCount;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MixGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind gets the row itself; attaching afterwards keeps the
    // same object and only makes parent hold it.
    View root = inflater.inflate(R.layout.viewholder_mix_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixGalleryBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks to the message code below with id left at the failing value, so
    // ten possible failures share one throw.
    missingId: {
      id = R.id.imageViewGalleryItem1;
      View galleryItem1 = rootView.findViewById(id);
      if (galleryItem1 == null) {
        break missingId;
      }
      // Each nested item is bound right after its own null check and before the next lookup;
      // anything GalleryItemBinding.bind throws for a slot ends the whole bind before later ids
      // are checked.
      GalleryItemBinding binding_galleryItem1 = GalleryItemBinding.bind(galleryItem1);

      id = R.id.imageViewGalleryItem2;
      View galleryItem2 = rootView.findViewById(id);
      if (galleryItem2 == null) {
        break missingId;
      }
      GalleryItemBinding binding_galleryItem2 = GalleryItemBinding.bind(galleryItem2);

      id = R.id.imageViewGalleryItem3;
      View galleryItem3 = rootView.findViewById(id);
      if (galleryItem3 == null) {
        break missingId;
      }
      GalleryItemBinding binding_galleryItem3 = GalleryItemBinding.bind(galleryItem3);

      id = R.id.imageViewGalleryReorder;
      ImageView imageViewGalleryReorder = rootView.findViewById(id);
      if (imageViewGalleryReorder == null) {
        break missingId;
      }

      id = R.id.linearLayout3Points;
      LinearLayout linearLayout3Points = rootView.findViewById(id);
      if (linearLayout3Points == null) {
        break missingId;
      }

      id = R.id.linearLayoutGallery;
      LinearLayout linearLayoutGallery = rootView.findViewById(id);
      if (linearLayoutGallery == null) {
        break missingId;
      }

      id = R.id.textViewGalleryDate;
      TextView textViewGalleryDate = rootView.findViewById(id);
      if (textViewGalleryDate == null) {
        break missingId;
      }

      id = R.id.textViewGalleryDateCreated;
      TextView textViewGalleryDateCreated = rootView.findViewById(id);
      if (textViewGalleryDateCreated == null) {
        break missingId;
      }

      id = R.id.textViewGalleryTitle;
      TextView textViewGalleryTitle = rootView.findViewById(id);
      if (textViewGalleryTitle == null) {
        break missingId;
      }

      id = R.id.textViewPhotoCount;
      TextView textViewPhotoCount = rootView.findViewById(id);
      if (textViewPhotoCount == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the root cast fails with ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new MixGalleryBinding((ConstraintLayout) rootView, binding_galleryItem1,
          binding_galleryItem2, binding_galleryItem3, imageViewGalleryReorder, linearLayout3Points,
          linearLayoutGallery, textViewGalleryDate, textViewGalleryDateCreated, textViewGalleryTitle,
          textViewPhotoCount);
    }
    // For example, a row lacking textViewPhotoCount passes the nine earlier checks and breaks at
    // the last one, so the message ends with the resource name of textViewPhotoCount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
