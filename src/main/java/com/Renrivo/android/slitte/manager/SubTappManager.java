/*
 * Keeps the list of SubTapp entries as one Gson JSON array in the PREF_SUB_TAPPS preference and
 * offers add, lookup, remove and validity-check operations on it. Each changing method reads the
 * stored list, edits it in memory, writes the whole list back through saveSubTapps and posts
 * OnSubTappChanged with the new list. Entries are matched by getTappID. Reading also rewrites
 * display names, and which names are rewritten depends on the forceUpdate flag.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SubTappManager {

    private static SubTappManager INSTANCE = null;
    public static String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";
    private Gson m_gson;

    private SubTappManager() {
        m_gson = new Gson();
    }

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static SubTappManager getINSTANCE() {
        if (SubTappManager.INSTANCE == null) {
            SubTappManager.INSTANCE = new SubTappManager();
        }

        return SubTappManager.INSTANCE;
    }

    /**
     * Acts as an upsert: an entry with the same ID is replaced in place, keeping its position, and
     * any other entry is appended. A null argument changes nothing and posts nothing.
     */
    public void addSubTapp(SubTapp t) {
        if (t == null) {
            return;
        }

        ArrayList<SubTapp> tapps = getSubTapps(false);

        boolean existing = false;

        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == t.getTappID()) {
                tapps.set(i, t);
                existing = true;
                break;
            }
        }

        if (!existing) {
            tapps.add(t);
        }

        saveSubTapps(tapps);

        EventBus.getInstance().post(new OnSubTappChanged(tapps));
    }

    /**
     * Reads through getSubTapps(), which forces renaming, so the returned entry for ID 7 is named
     * "SubTapp7". Returns the first match, or null.
     */
    public SubTapp getSubTapp(int id) {
        ArrayList<SubTapp> tapps = getSubTapps();

        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == id) {
                return tapps.get(i);
            }
        }

        return null;
    }

    /**
     * Removes only the first entry with the ID. If no entry matches, nothing is saved or posted.
     */
    public void removeSubTapp(int id) {
        ArrayList<SubTapp> tapps = getSubTapps(false);

        for (int i = 0; i < tapps.size(); i++) {
            if (tapps.get(i).getTappID() == id) {
                tapps.remove(i);

                saveSubTapps(tapps);

                EventBus.getInstance().post(new OnSubTappChanged(tapps));

                break;
            }
        }
    }

    public void checkSubTapps() {
        checkSubTapps(false);
    }

    public void checkSubTapps(boolean force) {
        ArrayList<SubTapp> tapps = getSubTapps(false);

        ArrayList<SubTapp> toBeRemoved = new ArrayList<>();

        for (int i = 0; i < tapps.size(); i++) {
            // Entries whose checkTapp(force) returns false are collected first and removed after
            // the loop, so removing them does not shift indices during the scan.
            if (!tapps.get(i).checkTapp(force)) {
                toBeRemoved.add(tapps.get(i));
            }
        }

        // The list is saved and the event posted only when at least one entry failed its check.
        if (toBeRemoved.size() > 0) {

            for (int i = 0; i < toBeRemoved.size(); i++) {
                tapps.remove(toBeRemoved.get(i));
            }

            saveSubTapps(tapps);

            EventBus.getInstance().post(new OnSubTappChanged(tapps));
        }
    }


    public ArrayList<SubTapp> getSubTapps(boolean forceUpdate) {
        ArrayList<SubTapp> tapps = new ArrayList<>();

        // With no stored preference the method returns an empty list.
        String data = Preferences.getPreference(SlitteApp.Companion.getAppContext(), PREF_SUB_TAPPS, null);

        if (data != null) {
            Type listType = new TypeToken<ArrayList<SubTapp>>() {
            }.getType();

            tapps = m_gson.fromJson(data, listType);

            if (tapps != null) {
                for (int i = 0; i < tapps.size(); i++) {
                    // With forceUpdate every name is shown as "SubTapp" plus the ID, so ID 42
                    // becomes "SubTapp42"; without it only entries that do not replace their parent
                    // are renamed. Add, remove and check read without it, so the names they save
                    // back are kept.
                    if (forceUpdate || !tapps.get(i).isReplaceParent()) {
                        tapps.get(i).setName("SubTapp" + tapps.get(i).getTappID());
                    }
                }
            } else {
                // JSON that parses to null is also turned into an empty list, so callers never get
                // null.
                tapps = new ArrayList<>();
            }
        }


        return tapps;
    }

    public ArrayList<SubTapp> getSubTapps() {
        return getSubTapps(true);
    }

    private void saveSubTapps(ArrayList<SubTapp> tapps) {
        // A null list is stored as a null preference value.
        String data = tapps != null ? m_gson.toJson(tapps) : null;

        Preferences.setPreference(SlitteApp.Companion.getAppContext(), PREF_SUB_TAPPS, data);
    }
}
