package com.Renrivo.android.sdk.login;

/**
 * How a session was opened. The ordinal is stored as "LOGIN_TYPE" (0 = None), the name is sent as
 * the authorization provider for every type but Tobit.
 */
public enum LoginTypes {
    None,
    Tobit,
    Facebook,
    DeviceToken
}
