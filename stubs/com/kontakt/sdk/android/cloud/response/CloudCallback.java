// Stand-in for the Kontakt beacon SDK (com.kontakt.sdk.android), which no registry serves: only the members the app
// calls. The answer of a Kontakt cloud request.
package com.kontakt.sdk.android.cloud.response;

public interface CloudCallback<T> {
    void onSuccess(T response, CloudHeaders headers);

    void onError(CloudError error);
}
