package com.Renrivo.android.chayns.api.models;

/**
 * Whether the pushes of one type are shown.
 */
public class PushSetting
{
    private int id;
    private boolean display;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public boolean isDisplay()
    {
        return display;
    }

    public void setDisplay(boolean display)
    {
        this.display = display;
    }
}
