// Stand-in for the Kontakt beacon SDK (com.kontakt.sdk.android), which no registry serves: a device config, which
// the app only hands on.
package com.kontakt.sdk.android.common.model;

public class Config {
}
