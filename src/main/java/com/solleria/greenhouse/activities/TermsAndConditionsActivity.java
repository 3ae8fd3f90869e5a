/*
 * Shows the terms and conditions from an HTML file bundled in the app's assets, in a WebView under
 * a custom app bar. onCreate colours the bar, sets the title, hides the mesh and drawer icons and
 * makes the back arrow finish the activity. It then configures the WebView and loads the page.
 */
package com.solleria.greenhouse.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;

public class TermsAndConditionsActivity extends SmartHomeLiteBase implements View.OnClickListener {
    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        RelativeLayout cardView = (RelativeLayout) findViewById(R.id.app_bar);
        cardView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView activityNameText = (TextView) findViewById(R.id.activityNametv);
        activityNameText.setText(R.string.tac_title);
        actionBarEnableDisableFeature();
        // Hidden because this screen has no mesh connection to show.
        findViewById(R.id.mesh_connectionIcon).setVisibility(View.GONE);
        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the drawer icon keeps its space in the bar layout.
        findViewById(R.id.drawer_icon).setVisibility(View.INVISIBLE);
        
        // Must be assigned before webView() runs, since that method uses the field at once.
        web = (WebView) findViewById(R.id.tos_webview);
        webView();
    }

    private void actionBarEnableDisableFeature() {
        Drawable backButton = getResources().getDrawable(R.mipmap.up_icon);
    }

    public void webView() {
        web.getSettings().setDomStorageEnabled(true);
        web.setBackgroundColor(Color.TRANSPARENT);
        web.setVerticalScrollBarEnabled(true);
        web.setHorizontalScrollBarEnabled(false);
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With LOAD_NO_CACHE, the page is loaded fresh from the asset each time the screen opens.
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web.requestLayout();
        web.loadUrl("file:///android_asset/tos.html");
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; clicks from other views fall through and do nothing.
        switch (view.getId()){
            case R.id.backButton:
                finish();
        }

    }

}
