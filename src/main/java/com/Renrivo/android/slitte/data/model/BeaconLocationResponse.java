package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.data.model.BeaconAction.BeaconAction;
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The backend's answer for one detected beacon: the action to take (action; older answers name
 * only actionType and a chaynsLocation) and how many seconds it may be reused from the cache
 * (cacheTime). trigger is the request's, set on arrival.
 */
public class BeaconLocationResponse {
    private String beaconId;
    private int eventType;
    private int actionType;
    private ChaynsLocation chaynsLocation;
    private JsonObject action;
    private int cacheTime;
    private transient BeaconLocationRequest.Trigger trigger;
    private transient long receivedTimestamp = System.currentTimeMillis();

    public String getBeaconId() {
        return beaconId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getDeprecatedActionType() {
        return actionType;
    }

    /**
     * The type the action names; an older answer without action has only actionType.
     */
    public int getActionType() {
        return action != null ? BeaconAction.getActionType(action) : actionType;
    }

    public ChaynsLocation getChaynsLocation() {
        return chaynsLocation;
    }

    public JsonObject getAction() {
        return action;
    }

    /**
     * The action read as the given type; null without an action or when it does not read as one.
     */
    public <T extends BeaconAction> T parseAction(Class<T> type) {
        if (action == null) return null;
        try {
            return new Gson().fromJson(action, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public BeaconLocationRequest.Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(BeaconLocationRequest.Trigger trigger) {
        this.trigger = trigger;
    }

    public boolean isCacheTimeout() {
        return System.currentTimeMillis() - receivedTimestamp > cacheTime * 1000L;
    }

    public BeaconLocationResponse deepCopy() {
        BeaconLocationResponse copy = new BeaconLocationResponse();
        copy.beaconId = beaconId;
        copy.eventType = eventType;
        copy.actionType = actionType;
        copy.chaynsLocation = chaynsLocation;
        copy.action = action != null ? action.deepCopy() : null;
        copy.cacheTime = cacheTime;
        copy.trigger = trigger;
        copy.receivedTimestamp = receivedTimestamp;
        return copy;
    }
}
