package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

/**
 * One site of the myChayns push list as the app shows and uses it. It reads and writes the site's
 * entry of the list that MyChaynsPushManager keeps and sends to the server.
 */
public class MyChaynsPushData
{
    private final MyChaynsPushContents contents;

    public MyChaynsPushData(MyChaynsPushContents contents)
    {
        this.contents = contents;
    }

    public MyChaynsPushContents getContents()
    {
        return contents;
    }

    public String getSiteId()
    {
        return contents.getSiteId();
    }

    public int getLocationId()
    {
        return contents.getLocationId();
    }

    public String getName()
    {
        return contents.getName();
    }

    public String getIconUrl()
    {
        return contents.getIconUrl();
    }

    public String getColor()
    {
        return contents.getColor();
    }

    public int getColorMode()
    {
        return contents.getColorMode();
    }

    public boolean getEnabled()
    {
        return contents.isEnabled();
    }

    public void setEnabled(boolean enabled)
    {
        contents.setEnabled(enabled);
    }
}
