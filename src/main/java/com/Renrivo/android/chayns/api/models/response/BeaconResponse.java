/*
 * Envelope for the /Beacons/{id} answer, with untyped Object data.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;

public class BeaconResponse extends BaseResponse<Object>
{
}
