/*
 * Shows the privacy policy page in a WebView inside a themed screen with a title bar, a back
 * control and a progress bar. A chrome client mirrors the load progress into the bar. A view
 * client keeps page links inside the WebView and turns mailto links into a send-mail intent. Back
 * presses walk the web history before closing the activity.
 */
package com.privira.battery.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privira.battery.R;
import com.privira.battery.util.BatteryUtils;

public class PrivacyPolicyActivity extends ThemedActivity {

    ProgressBar progressBar;
    private WebView webView = null;
    private TextView backIcon;

    /**
     * Walks back through pages opened inside the WebView first, and only leaves the activity when
     * there is no earlier page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb);

        // Matches the 0 to 100 range of the progress reported by WebChromeClient.
        progressBar.setMax(100);
        PrivacyPolicyActivity.PolicyWebViewClient webClient = new PrivacyPolicyActivity.PolicyWebViewClient();
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new ProgressChromeClient());
        // If the settings cannot be changed, the failure is ignored and the page still loads
        // without JavaScript.
        try {
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        ((TextView)findViewById(R.id.txt_title)).setText(getResources().getString(R.string.pp));
        webView.loadUrl("https://www.policy.example/privacy_policy_battery.html");


        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backIcon = (TextView) findViewById(R.id.img_back_icon);
        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24.0F);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // When a load completes, the bar is reset to empty rather than left full. For example,
            // 60 shows 60, but 100 shows 0.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PolicyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation starts the bar from empty again.
            progressBar.setProgress(0);
            // Builds an ACTION_SEND intent from the parsed mailto fields. EXTRA_EMAIL is passed as
            // a one-element array. The current page is then reloaded instead of navigating to the
            // mailto address.
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                i.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                PrivacyPolicyActivity.this.startActivity(i);
                view.reload();
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL was handled here; other links are loaded
            // into the same view by loadUrl above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
