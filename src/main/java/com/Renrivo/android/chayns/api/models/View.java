package com.Renrivo.android.chayns.api.models;

/**
 * A shown value, such as the text or icon of a tapp suffix.
 */
public class View
{
    private String value;

    public String getValue()
    {
        return value;
    }
}
