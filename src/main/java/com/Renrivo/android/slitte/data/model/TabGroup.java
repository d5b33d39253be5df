package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * One section of the menu: its group tab (whose childs are the section's tapps) and how it shows.
 */
public class TabGroup
{
    public enum TYPE
    {
        DUMMY,
        ADMIN,
        OTHER
    }

    private final TYPE type;
    private final ArrayList<Tab> children = new ArrayList<>();

    public TabGroup(TYPE type, Tab tab)
    {
        this.type = type;
        children.add(tab);
    }

    public TYPE getType()
    {
        return type;
    }

    public ArrayList<Tab> getChildren()
    {
        return children;
    }
}
