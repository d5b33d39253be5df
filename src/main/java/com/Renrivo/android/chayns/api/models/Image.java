/*
 * Holder for an image's URL, width, height and timestamp, each with a getter and setter; Tapp
 * keeps one as its tapp image, and ints never set read as 0.
 */
package com.Renrivo.android.chayns.api.models;

public class Image
{
    private String url;
    private int width;
    private int height;
    private int timestamp;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(int timestamp)
    {
        this.timestamp = timestamp;
    }
}
