/*
 * Binds the sliding_up_panel_layout tree, which holds a draggable panel with a handle, content
 * area and round image. bind looks up eight descendants in a fixed order, binds the included drag
 * view as a nested DraggableViewBinding, and reuses the root as slidingViewContainer. The first
 * missing id ends the search and is named in a NullPointerException; otherwise every field is set
 * and non-null. Callers get either inflate, which creates and binds in one step, or bind on a view
 * they already inflated.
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

public final class SlidingUpPanelLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout background;

  /**
   * The included drag view's binding, created in bind from the view found under R.id.dragView, so
   * its inner views are checked when this binding is built.
   */
  @NonNull
  public final DraggableViewBinding dragView;

  @NonNull
  public final View draggableBackgroundView;

  @NonNull
  public final RelativeLayout panelContent;

  @NonNull
  public final CardView panelHandle;

  @NonNull
  public final ImageView roundImage;

  @NonNull
  public final RelativeLayout roundImageContainer;

  @NonNull
  public final RelativeLayout slidingView;

  @NonNull
  public final RelativeLayout slidingViewContainer;

  private SlidingUpPanelLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout background, @NonNull DraggableViewBinding dragView,
      @NonNull View draggableBackgroundView, @NonNull RelativeLayout panelContent,
      @NonNull CardView panelHandle, @NonNull ImageView roundImage,
      @NonNull RelativeLayout roundImageContainer, @NonNull RelativeLayout slidingView,
      @NonNull RelativeLayout slidingViewContainer) {
    this.rootView = rootView;
    this.background = background;
    this.dragView = dragView;
    this.draggableBackgroundView = draggableBackgroundView;
    this.panelContent = panelContent;
    this.panelHandle = panelHandle;
    this.roundImage = roundImage;
    this.roundImageContainer = roundImageContainer;
    this.slidingView = slidingView;
    this.slidingViewContainer = slidingViewContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SlidingUpPanelLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SlidingUpPanelLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params are generated; attaching is done by hand below so
    // bind always receives the inflated root.
    View root = inflater.inflate(R.layout.sliding_up_panel_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SlidingUpPanelLayoutBinding bind(@NonNull View rootView) {
    // On a missing child, id holds the resource id that was not found.
    int id;
    // Any null lookup breaks here with id set to the view just searched for, which is how the
    // exception after the block names the first missing view.
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.dragView;
      View dragView = ViewBindings.findChildViewById(rootView, id);
      if (dragView == null) {
        break missingId;
      }
      // A missing view inside the drag layout throws from DraggableViewBinding.bind, so the
      // remaining lookups in this method are not reached.
      DraggableViewBinding binding_dragView = DraggableViewBinding.bind(dragView);

      id = R.id.draggable_background_view;
      View draggableBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (draggableBackgroundView == null) {
        break missingId;
      }

      id = R.id.panelContent;
      RelativeLayout panelContent = ViewBindings.findChildViewById(rootView, id);
      if (panelContent == null) {
        break missingId;
      }

      id = R.id.panelHandle;
      // findChildViewById is generic, so a view with this id that is not a CardView raises
      // ClassCastException at this assignment, not the missing-view exception.
      CardView panelHandle = ViewBindings.findChildViewById(rootView, id);
      if (panelHandle == null) {
        break missingId;
      }

      id = R.id.roundImage;
      ImageView roundImage = ViewBindings.findChildViewById(rootView, id);
      if (roundImage == null) {
        break missingId;
      }

      id = R.id.roundImageContainer;
      RelativeLayout roundImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (roundImageContainer == null) {
        break missingId;
      }

      id = R.id.sliding_view;
      RelativeLayout slidingView = ViewBindings.findChildViewById(rootView, id);
      if (slidingView == null) {
        break missingId;
      }

      // slidingViewContainer is the root itself; the lookups search only below rootView, so the
      // root is cast instead.
      RelativeLayout slidingViewContainer = (RelativeLayout) rootView;

      return new SlidingUpPanelLayoutBinding((RelativeLayout) rootView, background,
          binding_dragView, draggableBackgroundView, panelContent, panelHandle, roundImage,
          roundImageContainer, slidingView, slidingViewContainer);
    }
    // Reached only through a break, where id names the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
