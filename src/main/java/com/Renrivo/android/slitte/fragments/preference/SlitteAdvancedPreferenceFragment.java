package com.Renrivo.android.slitte.fragments.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.Renrivo.android.colors.ColorManager;

/**
 * Developer options: switches for the test and debug preferences that the app reads
 * (stored in the default shared preferences, as Preferences reads them).
 */
public class SlitteAdvancedPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        CustomPreferenceCategory category = new CustomPreferenceCategory(getActivity(), true, true, true);
        category.setTitle("Developer options");
        root.addPreference(category);
        addSwitch(category, "PREF_WEBVIEW_DEBUGGING", "WebView debugging", true);
        addSwitch(category, "PREF_DEBUG_LOGIN_V2", "In-app login (v2)", false);
        addSwitch(category, "CHAYNS_CODE_LIVE_URL", "Live QR code service", true);
        addSwitch(category, "PREF_ENABLE_ADVANCED_SIDE_MENU", "Advanced side menu", false);
        // no default: once stored at all, this key overrides the theme mode
        addSwitch(category, "PREF_DARK_MODE_TEST", "Dark mode (test)", null);
        setPreferenceScreen(root);
    }

    private void addSwitch(CustomPreferenceCategory category, String key, String title, Boolean defaultValue) {
        CustomCheckBoxPreference preference = new CustomCheckBoxPreference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        if (defaultValue != null) {
            preference.setDefaultValue(defaultValue);
        }
        category.addPreference(preference);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // shown over the settings list in android.R.id.content, so it needs its own background
        view.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
    }
}
