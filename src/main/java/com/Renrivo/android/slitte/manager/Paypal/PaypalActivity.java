/*
 * Shows a web login page in a WebView and reports the result over the app's EventBus as an
 * OnPaypalLoggedInEvent. The start URL comes from the PAYPAL_URL_EXTERN intent extra. The inner
 * WebViewClient checks each navigation, and when one reaches the fixed redirect host with a
 * non-empty code query parameter, it posts that code with a false flag and closes the screen.
 * Leaving through the Up button or Back posts an event with a null code and a true flag instead.
 * The rest of onCreate tints the action bar, back arrow and status bar.
 */
package com.Renrivo.android.slitte.manager.Paypal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.javaLogger.Log;

public class PaypalActivity extends AppCompatActivity {

    public static final String TAG = PaypalActivity.class.getName();

    /**
     * Intent extra key for the URL loaded into the WebView when the screen opens.
     */
    public static final String PAYPAL_URL_EXTERN = "PAYPAL_URL_EXTERN";

    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);
        Intent intent = getIntent();


        String url = null;
        // Without the extra, url stays null and is passed to loadUrl as it is.
        if (intent != null && intent.hasExtra(PAYPAL_URL_EXTERN)) {
            url = intent.getStringExtra(PAYPAL_URL_EXTERN);
        }

        if (getSupportActionBar() != null) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#F9F9F9"));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            Spannable text = new SpannableString(getSupportActionBar().getTitle());
            text.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getMenuActiveIcon()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle("");
        }


        // The back arrow uses the default scheme colour when isChaynsApp is true, and the
        // menu-active icon colour otherwise.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        if (SlitteApp.Companion.isChaynsApp()) {
            drawable.setColorFilter(SlitteApp.Companion.getDefaultColorSchemeColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
        }

        SlitteApp.Companion.setStatusBarColor(this, Color.parseColor("#F9F9F9"));
        // Dark mode counts as on if the system says so, or if a SlitteActivity instance exists
        // whose location colour mode is DARK. The result picks the status bar text colour.
        boolean isDarkMode = SlitteApp.Companion.isDarkModeOn(this) || (SlitteActivity.getInstance() != null
                && SlitteActivity.getInstance().getLocationColorMode() == ColorManager.MODE.DARK);

        SlitteApp.Companion.setStatusBarTextColor(this, isDarkMode);

        mWebView = (WebView) findViewById(R.id.ssoWebview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client must be set before loadUrl, so that redirects from the first page already
        // pass through shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);


    }

    private void sendLoginCanceledEventAndFinish() {
        // A null code with a true flag marks a cancel, against the code-and-false event sent on a
        // successful redirect.
        OnPaypalLoggedInEvent onPaypalLoggedInEvent = new OnPaypalLoggedInEvent(null, true);
        EventBus.getInstance().post(onPaypalLoggedInEvent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected");

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up posts the same cancel event as Back and consumes the click.
                sendLoginCanceledEventAndFinish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {

            try {
                Uri uri = Uri.parse(url);

                String authority = uri.getAuthority();

                // Only the authority is compared, so any path or query on that host qualifies. For
                // example, a URL on that host ending in ?code=abc yields code "abc".
                String redirectAuthority = Uri.parse("https://login.platform.example/redirect/v3/index.html").getAuthority();

                if (authority != null && authority.equals(redirectAuthority)) {

                    String code = uri.getQueryParameter("code");
                    // A missing or empty code falls through to return false, and the WebView then
                    // loads the redirect page normally.
                    if (code != null && !TextUtils.isEmpty(code)) {

                        OnPaypalLoggedInEvent paypalLoggedInEvent = new OnPaypalLoggedInEvent(code, false);
                        EventBus.getInstance().post(paypalLoggedInEvent);
                        finish();

                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the WebView load the URL itself instead of the app handling it.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also posts the cancel event after the default handling, so listeners hear about
        // every exit that carries no code.
        sendLoginCanceledEventAndFinish();
    }
}
