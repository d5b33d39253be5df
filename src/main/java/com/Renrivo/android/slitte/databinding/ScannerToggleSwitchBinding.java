/*
 * Gives typed access to the views of the scanner_toggle_switch layout, whose root is a
 * ConstraintLayout. inflate builds the tree and calls bind. bind looks up the background, the
 * button and the item container by id, then takes toggleSwitchContainer from the root. It throws
 * on the first missing child. The instance only holds these references, and getRoot returns the
 * same view as toggleSwitchContainer.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ScannerToggleSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the layout may use any view class for this id and callers get only
   * View methods.
   */
  @NonNull
  public final View toggleBackground;

  @NonNull
  public final View toggleButton;

  @NonNull
  public final LinearLayout toggleItemContainer;

  @NonNull
  public final ConstraintLayout toggleSwitchContainer;

  private ScannerToggleSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull View toggleBackground, @NonNull View toggleButton,
      @NonNull LinearLayout toggleItemContainer,
      @NonNull ConstraintLayout toggleSwitchContainer) {
    this.rootView = rootView;
    this.toggleBackground = toggleBackground;
    this.toggleButton = toggleButton;
    this.toggleItemContainer = toggleItemContainer;
    this.toggleSwitchContainer = toggleSwitchContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerToggleSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerToggleSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attaching happens by hand when the flag is true,
    // which requires the parent to be non-null.
    View root = inflater.inflate(R.layout.scanner_toggle_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerToggleSwitchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // If toggle_button is absent, id equals R.id.toggle_button at the break, and
    // toggle_item_container is never checked.
    missingId: {
      id = R.id.toggle_background;
      View toggleBackground = ViewBindings.findChildViewById(rootView, id);
      if (toggleBackground == null) {
        break missingId;
      }

      id = R.id.toggle_button;
      View toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.toggle_item_container;
      LinearLayout toggleItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (toggleItemContainer == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a missing child is reported before any
      // type mismatch of the root would surface.
      ConstraintLayout toggleSwitchContainer = (ConstraintLayout) rootView;

      return new ScannerToggleSwitchBinding((ConstraintLayout) rootView, toggleBackground,
          toggleButton, toggleItemContainer, toggleSwitchContainer);
    }
    // The message gives the full resource name, such as package:id/toggle_button, of the first
    // absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
