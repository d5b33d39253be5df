/*
 * Declares the contract that a web view host exposes to the chayns call layer, extending
 * ICallsWebview with host-specific operations. It groups NFC recognition settings, BLE device and
 * beacon searches, a floating action button, callbacks keyed by ChaynsWebViewCallback type, live
 * geolocation, file upload and Facebook permission settings, and error listeners keyed by callback
 * id. Asynchronous results go through Callback or IValueCallback parameters rather than return
 * values.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.FindBleAirdentifyCall;
import com.Renrivo.android.chayns.calls.action.general.GetBleDevicesCall;
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IChaynsWebView extends ICallsWebview {

	/**
	 * Hook for objects that must recompute the floating action button margin; only the method is
	 * declared here.
	 */
	interface AdContainerListener {
		void recalculateFABMargin();
	}

	Activity getActivity();

	ChaynsWebViewClient webviewClient();

	void setNFCSilentDisconnectCallback(String identifier);

	String getNFCSilentDisconnectCallback();

	boolean isFTLRegistered();

	void setNFCRecognitionInterval(int nfcRecognitionInterval);

	int getNFCRecognitionInterval();

	void setNFCRecognitionVibrate(boolean nfcRecognitionVibrate);

	boolean getNFCRecognitionVibrate();

	CallbackManager getFacebookCallbackManager();

	/**
	 * Devices are reported through the callback, not returned; timeout is a boxed Integer, so its
	 * type admits null.
	 */
	void getBleDevices(Callback<GetBleDevicesCall.GetBleDevicesRetValue> value, Integer timeout);

	/**
	 * Found devices are reported through the callback; startCode is passed along with the search
	 * request.
	 */
	void startBleBeaconSearch(boolean b, Callback<FindBleAirdentifyCall.FindBleDevicesRetValue> value, Integer timeout, String startCode);

	/**
	 * Progress and position use the enums of UpdateFloatingActionButtonCall; hideFabButton is the
	 * matching call to remove the button.
	 */
	void showFabButton(String btnColor, int textColor, String btnText, String btnUrl, String icon, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position, int margin, final ICallback iCallback, String dialogContent);

	void hideFabButton();

	void setTappActionCallback(Callback<Map<String, Object>> callback);

	/**
	 * Callbacks are stored per ChaynsWebViewCallback type, so this check lets callers test a type
	 * before calling getCallback.
	 */
	boolean hasCallback(ChaynsWebViewCallback callbackType);

	IValueCallback getCallback(ChaynsWebViewCallback callbackType);

	void setCallback(ChaynsWebViewCallback callbackType, IValueCallback callback);

	void setActionCallback(Callback<Map<String, Object>> callback, SetActionCallbackCall.ActionTypes action);

	/**
	 * Varargs, so callers may pass any number of strings, including none.
	 */
	void tappVisibilityChanged(String... visible);

	void setOverScrollMode(int overScrollMode);

	int getOverScrollMode();

	Object getTag();

	/**
	 * Removes the callback for one type, while removeCallbacks below takes no type.
	 */
	void removeCallback(ChaynsWebViewCallback callbackType);

	void removeCallbacks();

	void stopLiveGeoLocation();

	void startLiveGeoLocation();

	int getBackgroundColor();

	void setBackgroundColor(int color);

	void setKeepScreenOn(boolean keepOn);

	void setFileUploadServerUrl(String serverUrl);

	String getFileUploadServerUrl();

	void injectChaynsCodeAPI();

	void setIsChaynsWebsite(boolean isChaynsWebsite);

	boolean isChaynsWebsite();

	void setIsChoosePicture(boolean isChoosePicture);

	boolean isChoosePicture();

	boolean checkAccessTokenChange();

	boolean isGPSScanning();

	void initNewURLTabCaptionButton(String btnColorString, final Callback<Void> callback);

	boolean isChaynsWeb();

	Tab getTab();

	BaseFragmentActivity.IActivityResult getActivityResult();

	void enabledFTLGame(boolean enabled);

	void setTobitLoginExtraParams(String extraParams);

	ArrayList<String> getFBPermissions();

	void setDOMReady();

	void setFBPermissions(ArrayList<String> fbPermissions);

	void setShowHotCards(boolean showHotcard);

	boolean getShowHotCards();

	/**
	 * Listeners are registered under callbackid, which becomes the key of the map returned by
	 * getErrorListener.
	 */
	void addErrorListener(String callbackid, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> valueCallback);

	HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> getErrorListener();

	/**
	 * Exposes the floating action button margin as a plain int.
	 */
	interface CallBridge {
		int getFABMargin();
	}
}
