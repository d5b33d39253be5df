/*
 * Gives typed access to the views of the activity_startlogin layout, whose root is a
 * FitsSystemWindowLayout. inflate creates the tree and defers to bind. bind resolves nine child
 * views by id in field order, takes clRoot from the root itself, and throws on the first child it
 * cannot find. The resulting instance only holds references. Reading or changing the views is left
 * to its callers, which reach the top view through getRoot.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout;
import com.Renrivo.android.slitte.components.TightTextView;

import eightbitlab.com.blurview.BlurView;

public final class ActivityStartloginBinding implements ViewBinding {
  /**
   * Top of the tree, returned by getRoot; it is the same object stored in clRoot.
   */
  @NonNull
  private final FitsSystemWindowLayout rootView;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CoordinatorLayout clBackground;

  @NonNull
  public final FitsSystemWindowLayout clRoot;

  @NonNull
  public final FrameLayout flInfoWrapper;

  @NonNull
  public final ImageView ivChaynsLogo;

  @NonNull
  public final ImageView ivChaynsLogoBackground;

  @NonNull
  public final ImageView ivSmallWaitCursor;

  @NonNull
  public final TightTextView tvInfo;

  private ActivityStartloginBinding(@NonNull FitsSystemWindowLayout rootView,
      @NonNull BlurView blurView, @NonNull Button btnLogin, @NonNull CoordinatorLayout clBackground,
      @NonNull FitsSystemWindowLayout clRoot, @NonNull FrameLayout flInfoWrapper,
      @NonNull ImageView ivChaynsLogo, @NonNull ImageView ivChaynsLogoBackground,
      @NonNull ImageView ivSmallWaitCursor, @NonNull TightTextView tvInfo) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.btnLogin = btnLogin;
    this.clBackground = clBackground;
    this.clRoot = clRoot;
    this.flInfoWrapper = flInfoWrapper;
    this.ivChaynsLogo = ivChaynsLogo;
    this.ivChaynsLogoBackground = ivChaynsLogoBackground;
    this.ivSmallWaitCursor = ivSmallWaitCursor;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public FitsSystemWindowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartloginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartloginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params and never attaches on its own, so
    // attachment happens once, in the branch below.
    View root = inflater.inflate(R.layout.activity_startlogin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartloginBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Lookups run in field order and stop at the first gap: with blurView present but btnLogin
    // absent, id equals R.id.btnLogin when the break fires, and clBackground through tvInfo are
    // never checked.
    missingId: {
      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.clBackground;
      CoordinatorLayout clBackground = ViewBindings.findChildViewById(rootView, id);
      if (clBackground == null) {
        break missingId;
      }

      // clRoot is not searched for, because the lookup only scans views below the root; it is the
      // root cast, and a root of another type throws ClassCastException.
      FitsSystemWindowLayout clRoot = (FitsSystemWindowLayout) rootView;

      id = R.id.flInfoWrapper;
      FrameLayout flInfoWrapper = ViewBindings.findChildViewById(rootView, id);
      if (flInfoWrapper == null) {
        break missingId;
      }

      id = R.id.ivChaynsLogo;
      ImageView ivChaynsLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChaynsLogo == null) {
        break missingId;
      }

      id = R.id.ivChaynsLogoBackground;
      ImageView ivChaynsLogoBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivChaynsLogoBackground == null) {
        break missingId;
      }

      id = R.id.ivSmallWaitCursor;
      ImageView ivSmallWaitCursor = ViewBindings.findChildViewById(rootView, id);
      if (ivSmallWaitCursor == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TightTextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // The root is cast a second time for the private field, so both casts must succeed for any
      // binding to be built.
      return new ActivityStartloginBinding((FitsSystemWindowLayout) rootView, blurView, btnLogin,
          clBackground, clRoot, flInfoWrapper, ivChaynsLogo, ivChaynsLogoBackground,
          ivSmallWaitCursor, tvInfo);
    }
    // Reached only through a break, with id naming the view that was absent; the message carries
    // the full resource name such as package:id/btnLogin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
