/*
 * Shows the About screen by inflating its layout, filling in the version text and a website link
 * rendered from HTML. Taps open the website in a browser or open the terms screen. onCreateView
 * stores the host as a HomeActivity, and onClick and onResume then rely on that field; the cast
 * throws if another activity type hosts the fragment.
 */
package com.solleria.greenhouse.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.activities.TermsAndConditionsActivity;
import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.ConnectionObserverManager;

public class AboutFragment extends Fragment implements View.OnClickListener {
    public ImageView backButton;
    private HomeActivity homeActivity;
    private TextView activitynametv;
    private TextView termsAndConditionsTextView;
    private CardView cardView;
    private TextView tvWebsite;
    private ConnectionObserverManager ob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        termsAndConditionsTextView = (TextView) view.findViewById(R.id.terms);
        termsAndConditionsTextView.setOnClickListener(this);
        tvWebsite = (TextView) view.findViewById(R.id.website);
        tvWebsite.setOnClickListener(this);
        // The website string resource goes through String.format with no arguments and is then
        // parsed as HTML, so any markup in the resource shows as styled text.
        tvWebsite.setText(Html.fromHtml(String.format(getString(R.string.website_title))));
        TextView tvVersionCode = (TextView) view.findViewById(R.id.tv_version_code);
        tvVersionCode.setText(AppInfo.APP_VERSION);

        // Cached for onClick and onResume; onResume runs after onCreateView, so the field is set
        // by then.
        homeActivity = (HomeActivity) getActivity();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; ids with no case are ignored.
        switch (view.getId()) {
            case R.id.website:
                // Opens the URL from resources with an ACTION_VIEW intent, so the system picks the
                // app that handles it.
                Uri uri = Uri.parse(getActivity().getString(R.string.website_url));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchBrowser);
                break;
            case R.id.terms:
                startActivity(new Intent(homeActivity, TermsAndConditionsActivity.class));
                break;
            case R.id.backButton:
                homeActivity.onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        // Sets the host's title before the superclass resume, each time the fragment comes back to
        // the front.
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.about_title);
        super.onResume();
    }

}
