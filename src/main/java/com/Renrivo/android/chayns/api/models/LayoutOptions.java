/*
 * Holds the view mode, NORMAL or EXCLUSIVE, that a Tapp's layout options carry; it has no setter.
 */
package com.Renrivo.android.chayns.api.models;

public class LayoutOptions
{
    public enum ViewModes
    {
        NORMAL,
        EXCLUSIVE
    }

    private ViewModes viewMode;

    public ViewModes getViewMode()
    {
        return viewMode;
    }
}
