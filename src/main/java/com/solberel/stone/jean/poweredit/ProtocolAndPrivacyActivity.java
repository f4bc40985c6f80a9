/*
 * Shows the user agreement or the privacy policy from bundled HTML assets, in a WebView added to
 * the layout at runtime. The boolean ProtocolPrivacyFlag extra picks both the page and the title
 * bar text: true means the privacy policy, and false or a missing key means the agreement.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProtocolAndPrivacyActivity extends Activity {
    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(final Bundle values) {
        super.onCreate(values);
        setContentView(R.layout.activity_protocol_privacy);

        ((ImageButton) findViewById(R.id.btnClose)).setOnClickListener((v) ->onCloseClicked(v));

        WebView webView = new WebView(this);
        LinearLayout llMain = findViewById(R.id.llmain);
        // The WebView fills the llmain layout in both directions.
        llMain.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(Color.rgb(0xff, 0xfb, 0xf0));
        TextView textView = findViewById(R.id.title_bar);
        Bundle extras = getIntent().getExtras();

        // With no extras at all, neither page is loaded and the title bar keeps its layout text.
        if (null != extras) {
             if( extras.getBoolean("ProtocolPrivacyFlag"))  {// privacy
                 textView.setText(getResources().getString(R.string.privacy_policy));
                 webView.loadUrl("file:///android_asset/docs/privacy.html");
            } else {// agreement
                 textView.setText(getResources().getString(R.string.user_agreement));
                 webView.loadUrl("file:///android_asset/docs/protocol.html");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
