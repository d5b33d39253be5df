/*
 * Gives typed access to the views of the draggable_view layout, whose root is a LinearLayout.
 * inflate creates the tree and calls bind. bind finds five children by id in field order,
 * including the draggable_view container, which lies below the root. Any absence stops the search
 * and throws with that view's resource name. getRoot exposes the outer LinearLayout, which differs
 * from draggableView.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;

public final class DraggableViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by child lookup, so this RelativeLayout lies below the LinearLayout root and is a
   * different view from it.
   */
  @NonNull
  public final RelativeLayout draggableView;

  @NonNull
  public final CardView draggingHandle;

  @NonNull
  public final ImageView draggingTopCircle;

  @NonNull
  public final ImageView draggingTopCircleBackground;

  @NonNull
  public final RelativeLayout draggingTopContainer;

  private DraggableViewBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout draggableView, @NonNull CardView draggingHandle,
      @NonNull ImageView draggingTopCircle, @NonNull ImageView draggingTopCircleBackground,
      @NonNull RelativeLayout draggingTopContainer) {
    this.rootView = rootView;
    this.draggableView = draggableView;
    this.draggingHandle = draggingHandle;
    this.draggingTopCircle = draggingTopCircle;
    this.draggingTopCircleBackground = draggingTopCircleBackground;
    this.draggingTopContainer = draggingTopContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DraggableViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DraggableViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent when one is given; without a parent the root is inflated
    // without them, and attachment is done only by addView below.
    View root = inflater.inflate(R.layout.draggable_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DraggableViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Ids are checked in field order, draggable_view first; if draggingHandle is absent, id names
    // it and the three ids after it are skipped.
    missingId: {
      id = R.id.draggable_view;
      RelativeLayout draggableView = ViewBindings.findChildViewById(rootView, id);
      if (draggableView == null) {
        break missingId;
      }

      // The resource names mix styles, with draggingHandle in camel case and dragging_top_circle
      // in snake case, and the error message shows them exactly as declared.
      id = R.id.draggingHandle;
      CardView draggingHandle = ViewBindings.findChildViewById(rootView, id);
      if (draggingHandle == null) {
        break missingId;
      }

      id = R.id.dragging_top_circle;
      ImageView draggingTopCircle = ViewBindings.findChildViewById(rootView, id);
      if (draggingTopCircle == null) {
        break missingId;
      }

      id = R.id.draggingTopCircleBackground;
      ImageView draggingTopCircleBackground = ViewBindings.findChildViewById(rootView, id);
      if (draggingTopCircleBackground == null) {
        break missingId;
      }

      id = R.id.draggingTopContainer;
      RelativeLayout draggingTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (draggingTopContainer == null) {
        break missingId;
      }

      return new DraggableViewBinding((LinearLayout) rootView, draggableView, draggingHandle,
          draggingTopCircle, draggingTopCircleBackground, draggingTopContainer);
    }
    // The resource name is built only on failure, so a successful bind never resolves names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
