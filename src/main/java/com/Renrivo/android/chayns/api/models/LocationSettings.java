package com.Renrivo.android.chayns.api.models;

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

    public Design getDesign()
    {
        return design;
    }
}
