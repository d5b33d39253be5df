package com.Renrivo.android.chayns.api.models;

import java.util.List;

/**
 * The action buttons of a push category.
 */
public class PushCategory
{
    public static class Button
    {
        private int id;
        private boolean activeMode;

        public int getId()
        {
            return id;
        }

        public boolean isActiveMode()
        {
            return activeMode;
        }
    }

    private List<Button> buttons;

    public List<Button> getButtons()
    {
        return buttons;
    }
}
