/*
 * Holds the views of the scanner_view_overlay layout, found once in bind and kept as final fields.
 * Two children are included layouts: bind finds their root views and passes them to
 * ScannerViewInternetBinding.bind and ScannerToggleSwitchBinding.bind, nesting those bindings in
 * this one. Lookups run in a fixed order and stop at the first missing id, which the thrown
 * exception names. A missing view inside a nested layout is reported by that nested bind instead.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ScannerViewOverlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout centerContent;

  @NonNull
  public final RelativeLayout centerDino;

  @NonNull
  public final ImageView centerIcon;

  /**
   * The nested binding, not a plain View, so the animation and text inside the included layout are
   * reached through its fields.
   */
  @NonNull
  public final ScannerViewInternetBinding lostInternetView;

  @NonNull
  public final View overlay;

  @NonNull
  public final RelativeLayout overlayContainer;

  @NonNull
  public final ScannerToggleSwitchBinding toggleSwitch;

  @NonNull
  public final TextView toggleText;

  private ScannerViewOverlayBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout centerContent, @NonNull RelativeLayout centerDino,
      @NonNull ImageView centerIcon, @NonNull ScannerViewInternetBinding lostInternetView,
      @NonNull View overlay, @NonNull RelativeLayout overlayContainer,
      @NonNull ScannerToggleSwitchBinding toggleSwitch, @NonNull TextView toggleText) {
    this.rootView = rootView;
    this.centerContent = centerContent;
    this.centerDino = centerDino;
    this.centerIcon = centerIcon;
    this.lostInternetView = lostInternetView;
    this.overlay = overlay;
    this.overlayContainer = overlayContainer;
    this.toggleSwitch = toggleSwitch;
    this.toggleText = toggleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerViewOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerViewOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the parent's layout params; the manual addView only runs
    // for attachToParent, where parent must be non-null.
    View root = inflater.inflate(R.layout.scanner_view_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerViewOverlayBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the resource id that was not found.
    int id;
    missingId: {
      id = R.id.centerContent;
      RelativeLayout centerContent = ViewBindings.findChildViewById(rootView, id);
      if (centerContent == null) {
        break missingId;
      }

      id = R.id.centerDino;
      RelativeLayout centerDino = ViewBindings.findChildViewById(rootView, id);
      if (centerDino == null) {
        break missingId;
      }

      id = R.id.centerIcon;
      ImageView centerIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = R.id.lost_internet_view;
      View lostInternetView = ViewBindings.findChildViewById(rootView, id);
      if (lostInternetView == null) {
        break missingId;
      }
      // Binding the included layout here also checks its own required children. If one is missing,
      // ScannerViewInternetBinding.bind throws with that child's id before the lookups below run.
      ScannerViewInternetBinding binding_lostInternetView = ScannerViewInternetBinding.bind(lostInternetView);

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // overlayContainer is the same object as rootView, so the getRoot result and this field
      // always refer to one view.
      RelativeLayout overlayContainer = (RelativeLayout) rootView;

      id = R.id.toggle_switch;
      View toggleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }
      // Like the lost-internet view, the toggle switch is bound as a nested layout, so a child
      // missing inside it fails here with its own id.
      ScannerToggleSwitchBinding binding_toggleSwitch = ScannerToggleSwitchBinding.bind(toggleSwitch);

      id = R.id.toggle_text;
      TextView toggleText = ViewBindings.findChildViewById(rootView, id);
      if (toggleText == null) {
        break missingId;
      }

      return new ScannerViewOverlayBinding((RelativeLayout) rootView, centerContent, centerDino,
          centerIcon, binding_lostInternetView, overlay, overlayContainer, binding_toggleSwitch,
          toggleText);
    }
    // getResourceName turns the int id into its readable resource name. For example, a missing
    // toggle_text is reported by that name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
