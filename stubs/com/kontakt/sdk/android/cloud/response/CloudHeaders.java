// Stand-in for the Kontakt beacon SDK (com.kontakt.sdk.android), which no registry serves: the headers of a Kontakt
// cloud answer, which the app does not read.
package com.kontakt.sdk.android.cloud.response;

public class CloudHeaders {
}
