/*
 * A push category's action buttons plus a textInput value; everything has only getters, so parsed
 * data fills it, and each Button carries an id, a title and an activeMode flag.
 */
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
        private String title;

        public int getId()
        {
            return id;
        }

        public boolean isActiveMode()
        {
            return activeMode;
        }

        public String getTitle()
        {
            return title;
        }
    }

    /**
     * Null when the data has no buttons; nothing here creates a list.
     */
    private List<Button> buttons;
    private String textInput;

    public String getTextInput()
    {
        return textInput;
    }

    public List<Button> getButtons()
    {
        return buttons;
    }
}
