/*
 * Works out the number shown on the app icon badge from the tabs held by TabManager and applies it
 * through BadgeUtils. If the tab with ID -10 has the REPLACEWITHUSERNAME type bit set, only that
 * tab's badge counts; otherwise the badges of all tabs from getTappsFlat are added up. Each tab's
 * share comes from its suffix: 1 for an icon, the parsed number for typed text, and 0 otherwise.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.api.models.View;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.List;

public class UserManager {

    private static UserManager INSTANCE = null;

    public static UserManager getINSTANCE() {
        if (UserManager.INSTANCE == null) {
            UserManager.INSTANCE = new UserManager();
        }

        return UserManager.INSTANCE;
    }

    void setIconBadge() {

        int badgeCount = getBadgeCount();

        Context context = SlitteApp.Companion.getAppContext();

        // Zero or a negative total clears the badge; negatives can occur because suffix text is
        // parsed as any integer.
        if (badgeCount <= 0) {
            BadgeUtils.clearBadge(context);
        } else {
            BadgeUtils.setBadge(context, badgeCount);
        }
    }

    public int getBadgeCount() {
        TabManager tabManager = TabManager.getINSTANCE();

        tabManager.getTapp(259887);

        Tab profileTab = tabManager.getTapp(-10);

        // Bitwise test: the tab qualifies when its type includes the REPLACEWITHUSERNAME flag
        // among any others.
        if (profileTab != null && (profileTab.getType() & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue()) > 0) {
            return getTabBadgeCount(profileTab);
        } else {
            int badgeCount = 0;

            List<Tab> tabs = tabManager.getTappsFlat();

            for (Tab tab : tabs) {
                badgeCount = badgeCount + getTabBadgeCount(tab);
            }

            return badgeCount;
        }
    }

    private int getTabBadgeCount(Tab tab) {

        if (tab == null) return 0;

        Suffix suffix = tab.getSuffix();

        if (suffix == null) return 0;

        View icon = suffix.getIcon();

        // The icon is checked first, so a suffix with both an icon and the text "5" counts as 1.
        if (icon != null && icon.getValue() != null) return 1;

        View text = suffix.getText();

        if(text != null && text.getValue() != null) {

            Integer type = suffix.getType();
            if (type == null) {
                type = 0;
            }
            // Text counts only when the suffix type is set and not 0; a null type is treated as 0.
            if (type == 0) {
                return 0;
            }

            try {
                // With a non-zero type, text "3" adds 3, while text "abc" is logged and adds 0.
                return Integer.parseInt(text.getValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return 0;
    }
}
