/*
 * Wraps the inflated scanner_view_internet layout. inflate builds the view tree, and bind looks up
 * the required children by id, then either returns a holder with all of them or throws naming the
 * first id not found. The root RelativeLayout serves both as getRoot and as the container field,
 * so the layout's root must be that type or the casts in bind fail.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;
import com.airbnb.lottie.LottieAnimationView;

public final class ScannerViewInternetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LottieAnimationView internetLostAnimation;

  @NonNull
  public final TextView internetLostText;

  @NonNull
  public final RelativeLayout lostInternetViewContainer;

  private ScannerViewInternetBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView internetLostAnimation, @NonNull TextView internetLostText,
      @NonNull RelativeLayout lostInternetViewContainer) {
    this.rootView = rootView;
    this.internetLostAnimation = internetLostAnimation;
    this.internetLostText = internetLostText;
    this.lostInternetViewContainer = lostInternetViewContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerViewInternetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScannerViewInternetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so the parent only supplies layout params; the add below
    // happens just when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.scanner_view_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerViewInternetBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the resource id that was not found.
    int id;
    // Each failed lookup breaks out with id still holding that lookup's resource, so the code
    // after the block can name the missing view; a successful return skips it.
    missingId: {
      id = R.id.internet_lost_animation;
      LottieAnimationView internetLostAnimation = ViewBindings.findChildViewById(rootView, id);
      if (internetLostAnimation == null) {
        break missingId;
      }

      id = R.id.internet_lost_text;
      TextView internetLostText = ViewBindings.findChildViewById(rootView, id);
      if (internetLostText == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast rather than searched for and cannot be
      // missing.
      RelativeLayout lostInternetViewContainer = (RelativeLayout) rootView;

      return new ScannerViewInternetBinding((RelativeLayout) rootView, internetLostAnimation,
          internetLostText, lostInternetViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
