/*
 * Location settings as /LocationSettings/ delivers them: a Design with background color and canvas
 * opacity, plus a list of permission names; it has getters only, so parsed data fills it.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;

public class LocationSettings
{
    public static class Design
    {
        private String backgroundColor;
        private float canvasOpacity;

        public String getBackgroundColor()
        {
            return backgroundColor;
        }

        public float getCanvasOpacity()
        {
            return canvasOpacity;
        }
    }

    private Design design;
    /**
     * Starts as an empty list, so when nothing fills it, it holds no entries rather than null.
     */
    private ArrayList<String> fbPermissions = new ArrayList<>();

    public Design getDesign()
    {
        return design;
    }

    public ArrayList<String> getFbPermissions()
    {
        return fbPermissions;
    }
}
