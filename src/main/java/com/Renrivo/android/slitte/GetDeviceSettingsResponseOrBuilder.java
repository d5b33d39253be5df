/*
 * Read access, shared by message and builder, to optional settings data and error.
 */
package com.Renrivo.android.slitte;

public interface GetDeviceSettingsResponseOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    boolean hasData();
    DeviceSettings getData();

    boolean hasError();
    RpcError getError();
}
