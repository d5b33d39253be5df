/*
 * Gives typed access to the views of the card_accordion_layout layout, whose root is a
 * RelativeLayout. inflate builds the tree and passes it to bind. bind resolves eight children by
 * id in a fixed order and builds the instance only when all of them exist. Otherwise it throws,
 * naming the first id that was absent. getRoot returns the top view, which none of the public
 * fields hold.
 */
package com.Renrivo.android.slitte.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.web.ChaynsWebView;

public final class CardAccordionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final RelativeLayout expandable;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout llMenuButton;

  /**
   * A child whose id is parent, found below the root; it is unrelated to the ViewGroup argument of
   * inflate.
   */
  @NonNull
  public final RelativeLayout parent;

  /**
   * A child whose id is root, found by child lookup, so it is never the top view that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final TextView tvCardTitle;

  @NonNull
  public final ChaynsWebView wbContent;

  private CardAccordionLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnMore,
      @NonNull RelativeLayout expandable, @NonNull ImageView image,
      @NonNull LinearLayout llMenuButton, @NonNull RelativeLayout parent,
      @NonNull RelativeLayout root, @NonNull TextView tvCardTitle, @NonNull ChaynsWebView wbContent) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.expandable = expandable;
    this.image = image;
    this.llMenuButton = llMenuButton;
    this.parent = parent;
    this.root = root;
    this.tvCardTitle = tvCardTitle;
    this.wbContent = wbContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardAccordionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardAccordionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent only for layout params; attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.card_accordion_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardAccordionLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Each lookup sets id before searching, so whichever check breaks leaves its own id for the
    // message; if image is absent, llMenuButton through wbContent are not looked up.
    missingId: {
      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.expandable;
      RelativeLayout expandable = ViewBindings.findChildViewById(rootView, id);
      if (expandable == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.llMenuButton;
      LinearLayout llMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (llMenuButton == null) {
        break missingId;
      }

      id = R.id.parent;
      RelativeLayout parent = ViewBindings.findChildViewById(rootView, id);
      if (parent == null) {
        break missingId;
      }

      id = R.id.root;
      RelativeLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      id = R.id.tvCardTitle;
      TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCardTitle == null) {
        break missingId;
      }

      id = R.id.wbContent;
      // The content view is a ChaynsWebView, so the layout must declare that exact class for this
      // id.
      ChaynsWebView wbContent = ViewBindings.findChildViewById(rootView, id);
      if (wbContent == null) {
        break missingId;
      }

      return new CardAccordionLayoutBinding((RelativeLayout) rootView, btnMore, expandable, image,
          llMenuButton, parent, root, tvCardTitle, wbContent);
    }
    // Converts the numeric id to its resource name, for example package:id/tvCardTitle, so the
    // exception names the view in layout terms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
