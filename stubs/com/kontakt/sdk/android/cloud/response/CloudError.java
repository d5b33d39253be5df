// Stand-in for the Kontakt beacon SDK (com.kontakt.sdk.android), which no registry serves: only the members the app
// calls. A failed Kontakt cloud request.
package com.kontakt.sdk.android.cloud.response;

import java.util.List;

public class CloudError {
    private final String id;
    private final int status;
    private final String message;
    private final List<Detail> details;

    public CloudError(String id, int status, String message, List<Detail> details) {
        this.id = id;
        this.status = status;
        this.message = message;
        this.details = details;
    }

    public String getId() { return id; }

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public List<Detail> getDetails() { return details; }

    /** What was wrong with one field of the request. */
    public static class Detail {
        private final String field;
        private final String message;
        private final String error;

        public Detail(String field, String message, String error) {
            this.field = field;
            this.message = message;
            this.error = error;
        }

        public String getField() { return field; }

        public String getMessage() { return message; }

        public String getError() { return error; }
    }
}
