// Stand-in for the Kontakt beacon SDK (com.kontakt.sdk.android), which no registry serves: only the members the app
// calls. One page of device configs from the Kontakt cloud.
package com.kontakt.sdk.android.cloud.response.paginated;

import com.kontakt.sdk.android.common.model.Config;

import java.util.List;

public class Configs {
    private final List<Config> content;

    public Configs(List<Config> content) {
        this.content = content;
    }

    public List<Config> getContent() { return content; }
}
