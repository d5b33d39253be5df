/*
 * Gives typed access to the dialog sheet: its LinearLayout root, the icon, title and text views,
 * the progress bar and two button containers. inflate creates the tree from native_dialog and
 * passes it to bind. bind finds the six children by id in a fixed order and stops at the first one
 * that is missing, throwing with its resource name. The root is not looked up and fills two
 * fields, so a binding exists only when every child view was found.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.Renrivo.android.slitte.R;

/**
 * Typed handle to native_dialog: the sheet (its root), icon, title, text, progress bar and button row.
 */
public final class NativeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivNativeDialogIcon;

  /**
   * Same object as rootView and getRoot(): bind passes the cast root for both arguments.
   */
  @NonNull
  public final LinearLayout llNativeDialog;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rlButtons;

  /**
   * Looked up as a LinearLayout, while rlButtons is a RelativeLayout; the generic lookup casts to
   * the declared type, so a view of another type with this id throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rlCenteredButtons;

  @NonNull
  public final TextView tvNativeDialogText;

  @NonNull
  public final TextView tvNativeDialogTitle;

  private NativeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivNativeDialogIcon,
      @NonNull LinearLayout llNativeDialog,
      @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rlButtons,
      @NonNull LinearLayout rlCenteredButtons,
      @NonNull TextView tvNativeDialogText,
      @NonNull TextView tvNativeDialogTitle) {
    this.rootView = rootView;
    this.ivNativeDialogIcon = ivNativeDialogIcon;
    this.llNativeDialog = llNativeDialog;
    this.progressBar = progressBar;
    this.rlButtons = rlButtons;
    this.rlCenteredButtons = rlCenteredButtons;
    this.tvNativeDialogText = tvNativeDialogText;
    this.tvNativeDialogTitle = tvNativeDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_dialog, parent, false);
    // With attachToParent the parent must be non-null; during inflation it was used only for
    // layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order, and the first null breaks out with id left at that view, so only
    // the first missing view is reported.
    missingId: {
      id = R.id.iv_native_dialog_icon;
      ImageView ivNativeDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNativeDialogIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rl_buttons;
      RelativeLayout rlButtons = ViewBindings.findChildViewById(rootView, id);
      if (rlButtons == null) {
        break missingId;
      }

      id = R.id.rl_centered_buttons;
      LinearLayout rlCenteredButtons = ViewBindings.findChildViewById(rootView, id);
      if (rlCenteredButtons == null) {
        break missingId;
      }

      id = R.id.tv_native_dialog_text;
      TextView tvNativeDialogText = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeDialogText == null) {
        break missingId;
      }

      id = R.id.tv_native_dialog_title;
      TextView tvNativeDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeDialogTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout twice, for rootView and for llNativeDialog; a root of
      // another type throws ClassCastException here.
      return new NativeDialogBinding((LinearLayout) rootView, ivNativeDialogIcon, (LinearLayout) rootView, progressBar, rlButtons, rlCenteredButtons, tvNativeDialogText, tvNativeDialogTitle);
    }
    // Reached only through a break; the exception carries the full resource name of the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
