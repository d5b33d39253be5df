package com.Renrivo.android.slitte.data.model.BeaconAction;

import com.google.gson.JsonObject;

/**
 * An action the backend names for a detected beacon; its "type" says which.
 */
public class BeaconAction {

    public enum Type {
        OPEN_CHAYNS_LOCATION(1),
        CC_ACTION(2);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The type an action names; -1 without an action or a type.
     */
    public static int getActionType(JsonObject action) {
        if (action == null || !action.has("type")) return -1;
        return action.get("type").getAsInt();
    }
}
