/*
 * A checkbox row for the settings screen that inflates its own layout and recolors its title,
 * summary, checkbox and optional arrow or text button to match the current light or dark mode. The
 * constructors set flags that choose which trailing control shows. Each bind looks up the child
 * views, drops the row background for the last item, then applies colors and then visibility.
 * setViewColors also runs from setEnabled and setCheckBoxEnabled and skips views not yet bound, so
 * before binding those calls only record state.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Checkboxen im Settings Menu
 */

public class CustomCheckBoxPreference extends CheckBoxPreference {

	private View mViCustomView;
	private TextView mViTvTitle;
	private TextView mViTvSummary;
	private CheckBox mViCheckBox;
	/**
	 * INVISIBLE checkbox: the control is hidden but its space is kept.
	 */
	private boolean mWithoutCheckbox;
	/**
	 * GONE checkbox: the space is released; this is checked before mWithoutCheckbox.
	 */
	private boolean mFullWidth;
	private boolean grayedOut;
	private boolean mWithMore;
	private boolean mWithText;
	private TextView ivText;
	private ImageView ivMore;
	private boolean mLastItem;
	private boolean mCheckboxDisabled;
	private String mDefaultText;


	private Context context;

	/**
	 * Sets no layout resource, unlike the other constructors.
	 */
	CustomCheckBoxPreference(Context context) {
		super(context);
		this.context = context;
	}



	CustomCheckBoxPreference(Context context, boolean withoutCheckbox, boolean last) {
		super(context);
		this.context = context;
		setLayoutResource(R.layout.custompreference_layout);
		this.mWithoutCheckbox = withoutCheckbox;
		setLastItem(last);
	}

	CustomCheckBoxPreference(Context context, boolean withoutCheckbox, boolean wide, boolean last) {
		super(context);
		this.context = context;
		setLayoutResource(R.layout.custompreference_layout);
		this.mWithoutCheckbox = withoutCheckbox;
		this.mFullWidth = wide;
		setLastItem(last);
	}

	CustomCheckBoxPreference(Context context, boolean moreN) {
		super(context);
		this.context = context;
		setLayoutResource(R.layout.custompreference_layout);
		this.mWithMore = moreN;
	}

	CustomCheckBoxPreference(boolean text, Context context, String mDefaultText) {
		super(context);
		this.context = context;
		setLayoutResource(R.layout.custompreference_layout);
		this.mWithText = text;
		this.mDefaultText = mDefaultText;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		LayoutInflater li = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViCustomView = li.inflate(R.layout.checkboxpreference_layout, parent, false);
		return mViCustomView;
	}

	@Override
	protected void onBindView(View viCell) {
		super.onBindView(viCell);

		loadViews(viCell);

		// Clearing the background of the sos container removes the row's background drawable on
		// the last entry.
		if (mLastItem) {
			LinearLayout linearLayout = viCell.findViewById(R.id.sos);
			linearLayout.setBackground(null);
		}
		// Colors run before visibility, so a text button is already tinted when it is shown.
		setViewColors();
		setViewsVisibility();
	}

	@Override
	public void setSummary(CharSequence summaryText) {
		// The summary is parsed as HTML. A null or empty summary hides the view so the title is
		// not pushed up by blank space.
		super.setSummary(summaryText != null ? Html.fromHtml(summaryText.toString()) : null);
		if (mViTvSummary == null)
			return;
		int visibility = View.GONE;
		if (summaryText != null && summaryText.length() > 0)
			visibility = View.VISIBLE;
		mViTvSummary.setVisibility(visibility);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setViewColors();
	}


	public void setText (String text) {
		if (ivText != null) {
			ivText.setText(text);
		}
		// The text is kept so a later bind can restore it into an empty button.
		this.mDefaultText = text;
	}


	private void loadViews(View viCell) {
		mViTvTitle = viCell.findViewById(android.R.id.title);
		mViTvSummary = viCell.findViewById(android.R.id.summary);
		mViCheckBox = viCell.findViewById(android.R.id.checkbox);
		ivMore = viCell.findViewById(R.id.ivMore);
		ivText = viCell.findViewById(R.id.ivButton);
	}

	private void setViewColors() {
		Resources res = SlitteApp.Companion.getAppContext().getResources();
		ColorManager colorManager = ColorManager.getINSTANCE();

		// Defaults are for light mode; dark mode replaces only the title and summary colors.
		int colTitle = Color.BLACK;
		int colSummary = ContextCompat.getColor(context, R.color.settings_tint_grey_light);
		int colCheckBox = ContextCompat.getColor(context,R.color.settings_checkboxen);
		int colBackground = ContextCompat.getColor(context,R.color.grey);

		// check mode
		if (colorManager.getMode() == ColorManager.MODE.DARK) {
			colSummary = ContextCompat.getColor(context, R.color.settings_tint_grey_dark);
			colTitle = Color.WHITE;
		}

		// colCheckBox only tints the text button, so a disabled checkbox shows that button in the
		// grey background color.
		if (mCheckboxDisabled) {
			colCheckBox = colBackground;
		}

		// grayed out?
		if (grayedOut) {
			// An alpha of 120 out of 255 leaves about 47% opacity, for example black becomes
			// 0x78000000.
			colTitle = ColorUtils.setAlphaComponent(colTitle, 120);
			colSummary = ColorUtils.setAlphaComponent(colSummary,120);
		}


		if (mViTvTitle != null)
			mViTvTitle.setTextColor(colTitle);

		if (mViTvSummary != null)
			mViTvSummary.setTextColor(colSummary);


		if (mViCheckBox != null &&  SlitteApp.Companion.getAppContext() != null) {

			ViewGroup.LayoutParams params = mViCheckBox.getLayoutParams();
			// The size is set on the existing params object, and requestLayout below makes it take
			// effect.
			params.height = (int) res.getDimension(R.dimen.preference_checkbox_size);
			params.width = (int) res.getDimension(R.dimen.preference_checkbox_size);

			Drawable bg = ContextCompat.getDrawable(context, R.drawable.custom_checkbox);
			if (bg != null) {
				mViCheckBox.setForeground(bg);
			}

			// The default button image is removed, so the custom_checkbox foreground tinted with
			// the menu active icon color is what the user sees.
			mViCheckBox.setButtonDrawable(null);
			mViCheckBox.setForegroundTintList(ColorStateList.valueOf(colorManager.getMenuActiveIcon()));

			// Only light mode gets the extra checkbox background drawable.
			if (colorManager.getMode() != ColorManager.MODE.DARK) {
				mViCheckBox.setBackgroundResource(R.drawable.custom_checkbox_background);
			}

			// This is the same 120/255 fraction as the text alpha, about 0.47.
			float ALPHA_DISABLED = (float) 120 / 255;
			if (grayedOut) {
				if (ALPHA_DISABLED < 1.0f)
					mViCheckBox.setAlpha(ALPHA_DISABLED);
			} else {
				mViCheckBox.setAlpha(1.0f);
			}
			mViCheckBox.requestLayout();
		}

		if (mViCustomView != null) {
			mViCustomView.invalidate();
		}

		if(ivText != null) {
			ivText.setBackgroundTintList(ColorStateList.valueOf(colCheckBox));
		}


		if (ivMore != null){
			Drawable icon = ContextCompat.getDrawable(context, R.drawable.baseline_keyboard_arrow_right_black_48dp);
			if (icon != null) {
				// The arrow takes the summary color, so it follows dark mode and grayed-out alpha.
				icon.setColorFilter(colSummary, PorterDuff.Mode.SRC_ATOP);
				ivMore.setImageDrawable(icon);
			}
		}
	}

	/**
	 * The disabled state only changes colors here; it does not block clicks.
	 */
	public void setCheckBoxEnabled(boolean enabled) {
		mCheckboxDisabled = !enabled;
		setViewColors();
	}


	private void setViewsVisibility() {
		// Later flags override earlier ones. With more or text set, the checkbox ends up GONE even
		// if withoutCheckbox asked for INVISIBLE.
		if (mFullWidth) {
			mViCheckBox.setVisibility(View.GONE);
		} else if (mWithoutCheckbox) {
			mViCheckBox.setVisibility(View.INVISIBLE);
		}
		if (mWithMore) {
			mViCheckBox.setVisibility(View.GONE);
			ivMore.setVisibility(View.VISIBLE);
		}
		if (mWithText) {
			mViCheckBox.setVisibility(View.GONE);
			String default_text = ivText.getText().toString();
			// The stored default only fills an empty button, so text already shown is not
			// overwritten on rebind.
			if (default_text.equals("")){
				ivText.setText(mDefaultText);
			}
			ivText.setTextColor(Color.WHITE);
			ivText.setVisibility(View.VISIBLE);
		}

		if (mViTvSummary == null)
			return;
		if (mViTvSummary.getText() != null && mViTvSummary.getText().length() > 0)
			mViTvSummary.setVisibility(View.VISIBLE);
		else
			mViTvSummary.setVisibility(View.GONE);
	}

	void setLastItem(boolean b) {
		this.mLastItem = b;
	}

	/**
	 * This does not redraw; the new alpha shows on the next bind or color update.
	 */
	void setGrayedOut(boolean b) {
		this.grayedOut = b;
	}

	boolean isGrayedOut() {
		return grayedOut;
	}

}
