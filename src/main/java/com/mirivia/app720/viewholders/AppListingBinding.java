/*
 * Wraps one list row that holds an establishment block, a drawee image and six text views, and
 * gives callers typed references so they never search the view tree themselves. inflate builds the
 * row from the layout viewholder_apps_listing_app and hands its root to bind. bind resolves every
 * child by id and either returns a binding with all fields set or throws. All fields are final and
 * set once; the root is reached only through getRoot.
 */
package com.mirivia.app720.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mirivia.museesculture.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class AppListingBinding {
  /**
   * Kept private so callers reach the root only through getRoot; typed as ConstraintLayout because
   * bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayoutEstablishment;

  @NonNull
  public final SimpleDraweeView simpleDraweeApp;

  @NonNull
  public final TextView textViewAppDistance;

  @NonNull
  public final TextView textViewAppKeywords;

  @NonNull
  public final TextView textViewAppLocality;

  @NonNull
  public final TextView textViewAppName;

  @NonNull
  public final TextView textViewAppOpen;

  @NonNull
  public final TextView textViewAppPhone;

  private AppListingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayoutEstablishment, @NonNull SimpleDraweeView simpleDraweeApp,
      @NonNull TextView textViewAppDistance, @NonNull TextView textViewAppKeywords,
      @NonNull TextView textViewAppLocality, @NonNull TextView textViewAppName,
      @NonNull TextView textViewAppOpen, @NonNull TextView textViewAppPhone) {
    this.rootView = rootView;
    this.linearLayoutEstablishment = linearLayoutEstablishment;
    this.simpleDraweeApp = simpleDraweeApp;
    this.textViewAppDistance = textViewAppDistance;
    this.textViewAppKeywords = textViewAppKeywords;
    this.textViewAppLocality = textViewAppLocality;
    this.textViewAppName = textViewAppName;
    this.textViewAppOpen = textViewAppOpen;
    this.textViewAppPhone = textViewAppPhone;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppListingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params, but returns the
    // row root rather than parent, which is what bind needs; any attaching is done by the explicit
    // addView.
    View root = inflater.inflate(R.layout.viewholder_apps_listing_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppListingBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    // Lookups run in declaration order, and the first null result breaks out of the block; the
    // block returns only when all eight children are present.
    missingId: {
      id = R.id.linearLayoutEstablishment;
      LinearLayout linearLayoutEstablishment = rootView.findViewById(id);
      if (linearLayoutEstablishment == null) {
        break missingId;
      }

      id = R.id.simpleDraweeApp;
      SimpleDraweeView simpleDraweeApp = rootView.findViewById(id);
      if (simpleDraweeApp == null) {
        break missingId;
      }

      id = R.id.textViewAppDistance;
      TextView textViewAppDistance = rootView.findViewById(id);
      if (textViewAppDistance == null) {
        break missingId;
      }

      id = R.id.textViewAppKeywords;
      TextView textViewAppKeywords = rootView.findViewById(id);
      if (textViewAppKeywords == null) {
        break missingId;
      }

      id = R.id.textViewAppLocality;
      TextView textViewAppLocality = rootView.findViewById(id);
      if (textViewAppLocality == null) {
        break missingId;
      }

      id = R.id.textViewAppName;
      TextView textViewAppName = rootView.findViewById(id);
      if (textViewAppName == null) {
        break missingId;
      }

      id = R.id.textViewAppOpen;
      TextView textViewAppOpen = rootView.findViewById(id);
      if (textViewAppOpen == null) {
        break missingId;
      }

      id = R.id.textViewAppPhone;
      TextView textViewAppPhone = rootView.findViewById(id);
      if (textViewAppPhone == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when every
      // child was found.
      return new AppListingBinding((ConstraintLayout) rootView, linearLayoutEstablishment,
          simpleDraweeApp, textViewAppDistance, textViewAppKeywords, textViewAppLocality,
          textViewAppName, textViewAppOpen, textViewAppPhone);
    }
    // Reached only through a break. For example, a row missing its keywords view throws with a
    // name of the form package:id/textViewAppKeywords rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
