package com.obdarel.filemanager.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdarel.filemanager.R;

/**
 * Shows one page of the about screen (terms of use or privacy policy) in a WebView: the page's
 * address and title come in the extras WeatherAboutActivity puts.
 */
public class PrivacyWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_webview);
        ((TextView) findViewById(R.id.privacy_webview_title))
                .setText(getIntent().getStringExtra(WeatherAboutActivity.EXTRA_TITLE_KEY));
        ((WebView) findViewById(R.id.privacy_webview))
                .loadUrl(getIntent().getStringExtra(WeatherAboutActivity.EXTRA_URL_KEY));
        findViewById(R.id.privacy_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
