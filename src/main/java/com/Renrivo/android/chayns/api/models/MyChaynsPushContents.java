package com.Renrivo.android.chayns.api.models;

/**
 * Whether the user gets the pushes of one site.
 */
public class MyChaynsPushContents
{
    private String siteId;
    private boolean enabled;

    public String getSiteId()
    {
        return siteId;
    }

    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
