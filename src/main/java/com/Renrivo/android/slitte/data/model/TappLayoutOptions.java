package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.chayns.api.models.LayoutOptions;

/**
 * The layout options of a tab, kept when the tab is parcelled.
 */
public class TappLayoutOptions implements Parcelable
{
    private final LayoutOptions.ViewModes viewMode;

    public TappLayoutOptions(LayoutOptions layoutOptions)
    {
        this.viewMode = layoutOptions.getViewMode();
    }

    public TappLayoutOptions(boolean exclusive)
    {
        this.viewMode = exclusive ? LayoutOptions.ViewModes.EXCLUSIVE : LayoutOptions.ViewModes.NORMAL;
    }

    protected TappLayoutOptions(Parcel in)
    {
        int mode = in.readInt();
        this.viewMode = mode < 0 ? null : LayoutOptions.ViewModes.values()[mode];
    }

    public LayoutOptions.ViewModes getViewMode()
    {
        return viewMode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(viewMode == null ? -1 : viewMode.ordinal());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<TappLayoutOptions> CREATOR = new Creator<TappLayoutOptions>()
    {
        @Override
        public TappLayoutOptions createFromParcel(Parcel in)
        {
            return new TappLayoutOptions(in);
        }

        @Override
        public TappLayoutOptions[] newArray(int size)
        {
            return new TappLayoutOptions[size];
        }
    };
}
