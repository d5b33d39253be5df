package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.chayns.calls.data.push.JsonPushBaseModel;

import java.util.Random;

/**
 * The type Json push key model.
 */
public class JsonPushKeyModel extends JsonPushBaseModel {

    /**
     * Integer.MIN_VALUE marks an id that has not been generated yet.
     */
    private int pushId = Integer.MIN_VALUE;

    public JsonPushKeyModel() {
    }

    /**
     * generates push_id
     */
    public void setPushId() {
        pushId = new Random().nextInt();
    }

    /**
     * Gets push id.
     *
     * @return the push id
     */
    public int getPushId() {
        if (pushId == Integer.MIN_VALUE) {
            pushId = new Random().nextInt();
        }
        return pushId;
    }

    /**
     * Sets push id.
     *
     * @param pushId the push id
     */
    public void setPushId(int pushId) {
        // Passing Integer.MIN_VALUE makes the next getPushId generate a random id.
        this.pushId = pushId;
    }
}
