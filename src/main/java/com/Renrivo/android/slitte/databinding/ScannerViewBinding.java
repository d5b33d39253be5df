/*
 * Gives typed access to the scanner_view layout: a RelativeLayout root plus an overlay child that
 * has its own binding class. inflate creates the tree and calls bind. bind casts the root, finds
 * the overlay view by id and hands it to ScannerViewOverlayBinding.bind. It stores the nested
 * binding, so callers reach the overlay's views through scannerViewOverlay.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class ScannerViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout scannerViewContainer;

  /**
   * Holds a binding rather than a view, built from the overlay child during bind.
   */
  @NonNull
  public final ScannerViewOverlayBinding scannerViewOverlay;

  private ScannerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout scannerViewContainer,
      @NonNull ScannerViewOverlayBinding scannerViewOverlay) {
    this.rootView = rootView;
    this.scannerViewContainer = scannerViewContainer;
    this.scannerViewOverlay = scannerViewOverlay;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent if one is given; attaching is done by addView only when
    // requested, so true with a null parent fails.
    View root = inflater.inflate(R.layout.scanner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root itself, so it and the private root field hold one view, and a
      // non-RelativeLayout root throws before the overlay lookup.
      RelativeLayout scannerViewContainer = (RelativeLayout) rootView;

      id = R.id.scanner_view_overlay;
      // The overlay is fetched as a plain View because its typed children are resolved by the
      // nested binding, not here.
      View scannerViewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (scannerViewOverlay == null) {
        break missingId;
      }
      // The nested bind runs only after the overlay was found, so this method's own error covers
      // only an absent scanner_view_overlay.
      ScannerViewOverlayBinding binding_scannerViewOverlay = ScannerViewOverlayBinding.bind(scannerViewOverlay);

      return new ScannerViewBinding((RelativeLayout) rootView, scannerViewContainer,
          binding_scannerViewOverlay);
    }
    // Only the overlay lookup can break out of the block, so id always names scanner_view_overlay
    // at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
