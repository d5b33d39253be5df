package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.ArrayList;

/**
 * The tapps of a site; timestamp tells their version.
 */
public class TappsResponse extends BaseResponse<ArrayList<Tapp>>
{
    private int timestamp;

    public int getTimestamp()
    {
        return timestamp;
    }
}
