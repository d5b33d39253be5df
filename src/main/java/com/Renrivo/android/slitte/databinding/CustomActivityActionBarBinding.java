/*
 * Gives typed access to the views of the custom_activity_action_bar layout, whose root is a
 * LinearLayout. inflate builds the tree and then calls bind. bind takes customActionBar from the
 * root and looks up the back button, the icon wrapper and the title by id. It throws on the first
 * of these that is missing. The instance only holds references for callers that fill in the bar.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class CustomActivityActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the private root, so getRoot and this field return one view.
   */
  @NonNull
  public final LinearLayout customActionBar;

  @NonNull
  public final ImageView customActionBarBack;

  @NonNull
  public final LinearLayout customActionBarIconWrapper;

  @NonNull
  public final TextView customActionBarTitle;

  private CustomActivityActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customActionBar, @NonNull ImageView customActionBarBack,
      @NonNull LinearLayout customActionBarIconWrapper, @NonNull TextView customActionBarTitle) {
    this.rootView = rootView;
    this.customActionBar = customActionBar;
    this.customActionBarBack = customActionBarBack;
    this.customActionBarIconWrapper = customActionBarIconWrapper;
    this.customActionBarTitle = customActionBarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomActivityActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomActivityActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only for layout params here, and attaching happens below when asked; a
    // true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.custom_activity_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomActivityActionBarBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any child id is checked.
      LinearLayout customActionBar = (LinearLayout) rootView;

      // Resource ids here use underscores, so a missing back button is reported as
      // package:id/custom_action_bar_back, not by its field name.
      id = R.id.custom_action_bar_back;
      ImageView customActionBarBack = ViewBindings.findChildViewById(rootView, id);
      if (customActionBarBack == null) {
        break missingId;
      }

      id = R.id.custom_action_bar_icon_wrapper;
      LinearLayout customActionBarIconWrapper = ViewBindings.findChildViewById(rootView, id);
      if (customActionBarIconWrapper == null) {
        break missingId;
      }

      id = R.id.custom_action_bar_title;
      TextView customActionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (customActionBarTitle == null) {
        break missingId;
      }

      return new CustomActivityActionBarBinding((LinearLayout) rootView, customActionBar,
          customActionBarBack, customActionBarIconWrapper, customActionBarTitle);
    }
    // id holds whichever of the three lookups broke out, so the message names exactly one view,
    // the first that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
