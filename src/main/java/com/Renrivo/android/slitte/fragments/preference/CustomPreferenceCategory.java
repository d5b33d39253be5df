/*
 * A settings category header that inflates preferences_category itself and colors its title with
 * the color manager's menu active icon color. Constructor flags decide at bind time whether the
 * summary is hidden and whether the text block gets a top margin. Both margin branches share one
 * params object, so when withTopMargin and firstCat are both set, the firstCat margin is the one
 * kept.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class CustomPreferenceCategory extends PreferenceCategory {
    View Custmv;
    TextView txtTitle;
    TextView txtSum;
    boolean withoutSummary;
    boolean withTopMargin;
    boolean firstCat;

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only these flag constructors set the preferences_category layout resource. onCreateView
     * inflates that layout in every case.
     */
    public CustomPreferenceCategory(Context context, boolean withoutSummary, boolean withTopMargin) {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        this.withoutSummary = withoutSummary;
        this.withTopMargin = withTopMargin;
    }

    public CustomPreferenceCategory(Context context, boolean withoutSummary, boolean withTopMargin, boolean firstCat) {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        this.withoutSummary = withoutSummary;
        this.withTopMargin = withTopMargin;
        this.firstCat = firstCat;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Context context = getContext();
        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);
        LinearLayout linearLayout = view.findViewById(R.id.llTexts);
        // Fresh params replace the ones the llTexts block had, but only when one of the margin
        // flags is set; otherwise its inflated params are left alone.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (withTopMargin) {
            params.setMargins(0, (int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.preferences_cat_spacer), 0 , 0);
            linearLayout.setLayoutParams(params);
        }
        if (firstCat) {
            // This overwrites the spacer margin set just above: the top margin becomes the
            // left/right margin dimension.
            params.setMargins(0, (int) SlitteApp.Companion.getAppContext().getResources().getDimension(R.dimen.preferences_left_right_margin), 0 , 0);
            linearLayout.setLayoutParams(params);
        }
        ColorManager cm = ColorManager.getINSTANCE();
        // The title color is read again from the color manager on every bind, so a mode change
        // shows after a rebind.
        txtTitle.setTextColor(cm.getMenuActiveIcon());
        if (withoutSummary) {
            if (txtSum != null) {
                txtSum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded and the preferences_category inflation is returned
        // instead.
        super.onCreateView(parent);
        LayoutInflater li = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Custmv = li.inflate(R.layout.preferences_category, parent, false);
        return Custmv;
    }
}
