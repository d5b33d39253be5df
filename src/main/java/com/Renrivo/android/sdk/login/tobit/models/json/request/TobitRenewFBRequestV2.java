/*
 * Request body for a token renewal. The class-level NON_DEFAULT setting tells Jackson to leave out
 * properties equal to those of a default-constructed instance, so an unchanged LocationID or Exp
 * of -1 is left out, as are false flags and a zero tokenType.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.request;

import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2;
import com.Renrivo.android.slitte.utils.base.BaseJSONModel;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * JSON-model
 */
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class TobitRenewFBRequestV2 extends BaseJSONModel {
    private int LocationID = -1;
    private int tokenType;

    private boolean createIfNotExists;
    private int Exp = -1;
    private boolean debug;
    private boolean IsHash;


    public TobitRenewFBRequestV2(int LocationID) {
        this.LocationID = LocationID;
    }

    public TobitRenewFBRequestV2() {
    }

    public TobitRenewFBRequestV2(int locationID, int tokenType, int Exp) {
        this.LocationID = locationID;
        this.tokenType = tokenType;

        // Exp and debug are set only for a user token with a positive Exp; for example, Exp 0 or
        // any other token type leaves Exp at -1 and debug false.
        if (tokenType == TobitLoginNetV2.TokenTypes.USER_TOKEN.getValue() && Exp>0){
            debug = true;
            this.Exp = Exp;
        }
    }

    public void setLocationID(int locationID){
        this.LocationID = locationID;
    }

    public void setTokenType(int type){
        this.tokenType = type;
    }

    public void setCreateIfNotExists(boolean createIfNotExists){
        this.createIfNotExists = createIfNotExists;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setHash(boolean hash) {
        IsHash = hash;
    }
}
