/*
 * Gives typed access to the views of the activity_fullscreen_video layout. inflate builds the view
 * tree and passes its root to bind. bind looks up each required child by id, stops at the first
 * one that is absent, and stores the rest in final fields. getRoot returns the top RelativeLayout,
 * which is also exposed as rlFullScreenVideoContainer. Callers can inflate a new tree or bind to
 * one that is already inflated.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public final class ActivityFullscreenVideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FitsSystemWindowLayout mainLayout;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RelativeLayout rlFullScreenVideoContainer;

  @NonNull
  public final PlayerView vvFullscreenVideo;

  private ActivityFullscreenVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull FitsSystemWindowLayout mainLayout, @NonNull ProgressBar pbLoading,
      @NonNull RelativeLayout rlFullScreenVideoContainer, @NonNull PlayerView vvFullscreenVideo) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.pbLoading = pbLoading;
    this.rlFullScreenVideoContainer = rlFullScreenVideoContainer;
    this.vvFullscreenVideo = vvFullscreenVideo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can build matching layout params, while
    // attaching is done by hand below; with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_fullscreen_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenVideoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.mainLayout;
      FitsSystemWindowLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      // This container is the root itself, taken by cast rather than by lookup, so a root that is
      // not a RelativeLayout throws ClassCastException here.
      RelativeLayout rlFullScreenVideoContainer = (RelativeLayout) rootView;

      id = R.id.vvFullscreenVideo;
      PlayerView vvFullscreenVideo = ViewBindings.findChildViewById(rootView, id);
      if (vvFullscreenVideo == null) {
        break missingId;
      }

      // rlFullScreenVideoContainer and the rootView field end up holding the same view.
      return new ActivityFullscreenVideoBinding((RelativeLayout) rootView, mainLayout, pbLoading,
          rlFullScreenVideoContainer, vvFullscreenVideo);
    }
    // id still holds the last id tried, so when pbLoading is absent the message ends with its
    // resource name in package:id/pbLoading form, and vvFullscreenVideo is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
