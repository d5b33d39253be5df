/*
 * Shows a web login page in a WebView, loading the URL passed in the INSTA_URL_EXTERN extra, and
 * checks every navigation for a redirect to the login redirect host that carries a "code" query
 * parameter. When such a redirect appears, the activity posts an OnInstaLoggedInEvent holding the
 * code with the flag false on the EventBus and closes. Pressing the up button instead posts the
 * event with a null code and the flag true before finishing. The outcome leaves only through the
 * bus, so whoever started the activity learns the result by listening there.
 */
package com.Renrivo.android.slitte.manager.Instagram;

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
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.javaLogger.Log;

public class InstaActivity extends AppCompatActivity {

    public final static String TAG = InstaActivity.class.getName();

    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Intent extra key whose string value is the first page the WebView opens.
     */
    public static final String INSTA_URL_EXTERN = "INSTA_URL_EXTERN";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.Renrivo.android.slitte.R.layout.activity_sso);

        Intent intent = getIntent();
        // Stays null when the intent is missing or lacks the INSTA_URL_EXTERN extra.
        String url = null;
        if (intent != null) {
            if (intent.hasExtra(INSTA_URL_EXTERN)) {
                url = intent.getStringExtra(INSTA_URL_EXTERN);
            }
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F9F9F9")));
            Spannable title = new SpannableString(ab.getTitle());
            title.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getMenuActiveIcon()), 0,
                    title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // The title is blanked, so the bar shows only the tinted up arrow on the light
            // background.
            ab.setTitle("");
        }

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
        // Tinted with the same ColorManager colour used for active menu icons.
        upArrow.setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP);


        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(upArrow);
        }

        mWebView = findViewById(com.Renrivo.android.slitte.R.id.ssoWebview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The custom client intercepts the login redirect; JavaScript is enabled so the hosted
        // login page can run its scripts.
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v(TAG, "onOptionsItemSelected");
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Leaving through the up arrow still posts an event, with no code and the flag true,
            // so a listener hears about the cancelled login too.
            OnInstaLoggedInEvent event = new OnInstaLoggedInEvent(null, true);
            EventBus.getInstance().post(event);

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it can call the enclosing activity's finish once a code arrives.
     */
    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // check if the login redirect returned an authorization code
                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                Uri parsedBaseUrl = Uri.parse("https://login.platform.example/redirect/v3/index.html");
                String baseAuthority = parsedBaseUrl.getAuthority();

                if (authority != null && authority.equals(baseAuthority)) {
                    String code = uri.getQueryParameter("code");
                    // A missing or empty code falls through to the normal load, so intermediate
                    // pages on the redirect host open as usual.
                    if (code != null && !TextUtils.isEmpty(code)) {
                        OnInstaLoggedInEvent event = new OnInstaLoggedInEvent(code, false);
                        EventBus.getInstance().post(event);


                        finish();
                        // Returning true stops the WebView from loading the redirect page after
                        // the code has been handed off.
                        return true;
                    }
                }
            } catch (Exception ex) {
                // A URL that cannot be parsed is only logged, and the navigation goes ahead.
                ex.printStackTrace();
            }

            // False lets the WebView load every URL that is not a matching redirect.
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
}
