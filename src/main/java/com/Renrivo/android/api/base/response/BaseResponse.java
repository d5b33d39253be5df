package com.Renrivo.android.api.base.response;

/**
 * The envelope of every REST answer: {"success": true, "data": ...}.
 */
public class BaseResponse<T>
{
    private boolean success;
    private T data;

    public boolean isSuccess()
    {
        return success;
    }

    public T getData()
    {
        return data;
    }
}
