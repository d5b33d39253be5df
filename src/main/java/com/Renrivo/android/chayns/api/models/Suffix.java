package com.Renrivo.android.chayns.api.models;

/**
 * What a tapp shows beside its name: a text (a badge count when type is non-zero) or an icon.
 */
public class Suffix
{
    private Integer tappId;
    private Integer type;
    private View text;
    private View icon;

    public Integer getTappId()
    {
        return tappId;
    }

    public Integer getType()
    {
        return type;
    }

    public View getText()
    {
        return text;
    }

    public View getIcon()
    {
        return icon;
    }
}
