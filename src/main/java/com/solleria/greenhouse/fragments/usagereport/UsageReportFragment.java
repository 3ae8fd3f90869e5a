/*
 * Shows the home usage report and refreshes it when power consumption feedback arrives or the
 * bridge disconnects. While resumed, it registers itself as the static onBridgeDisconnected
 * callback and as the activity's powerConsumptionFeedbackReceived listener. onPause removes each
 * registration only if it still points at this instance. onResume also builds a new
 * UsageReportHelper on the stored view, fills in the home report and sets up the date and spinners
 * through initUsageReport.
 */
package com.solleria.greenhouse.fragments.usagereport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.interfaces.OnBridgeDisconnected;
import com.solleria.greenhouse.interfaces.PowerConsumptionFeedbackReceived;

public class UsageReportFragment extends Fragment implements View.OnClickListener,
        PowerConsumptionFeedbackReceived, OnBridgeDisconnected {

    public ImageView backButton;
    private HomeActivity homeActivity;
    View view;
    private UsageReportHelper usageReportHelper;

    public UsageReportFragment() {
        // Required empty public constructor
    }

    public static OnBridgeDisconnected onBridgeDisconnected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_usage_report, container, false);

        // The host activity must be a HomeActivity, or this cast throws.
        homeActivity = (HomeActivity)getActivity();

        // Kept in the field because onResume builds the helper from it; the local variable above
        // shadows the field.
        this.view = view;

        return view;
    }

    /**
     * Needs the helper created in onResume; it also runs after every feedback, so the date and
     * spinners are set up again each time.
     */
    private void initUsageReport() {
        usageReportHelper.setUsageReportDate();
        usageReportHelper.setRoomSpinner();
        usageReportHelper.setDeviceSpinner();
        usageReportHelper.setRoomSpinnerItemSelectListener();
        usageReportHelper.setSpinnerOkBtnClickListener();
    }
    @Override
    public void onClick(View v) {
        // Only the back button id is acted on; any other id does nothing.
        int id = v.getId();

        switch (id) {
            case R.id.backButton:
                homeActivity.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {

        // The title and toolbar elements are set before super.onResume is called.
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.usage_report);
        super.onResume();

        // The static reference is set while resumed and cleared again in onPause.
        onBridgeDisconnected = this;
        homeActivity.powerConsumptionFeedbackReceived = this;

        // A fresh helper is created on every resume, so the callbacks below use the latest one.
        usageReportHelper = new UsageReportHelper(view);
        // An IndexOutOfBoundsException while loading the home report is only logged, so
        // initUsageReport still runs.
        try {
            usageReportHelper.populateUsageReportForHome(LoggedInUser.userHomeLink.getHome());
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        initUsageReport();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Identity checks keep a pause from clearing a registration made meanwhile by another
        // instance.
        if (onBridgeDisconnected == this) {
            onBridgeDisconnected = null;
        }
        if (homeActivity.powerConsumptionFeedbackReceived == this) {
            homeActivity.powerConsumptionFeedbackReceived = null;
        }
    }

    @Override
    public void onFeedbackReceived() {
        // Order: replot the current report, set up the date and spinners again, stop the swipe
        // refresh, then send the data to the server. usageReportHelper is null until the first
        // onResume.
        usageReportHelper.populateCurrentUsageReport();
        initUsageReport();
        usageReportHelper.startStopSwipeRefresh(false);

        usageReportHelper.sendDataToServer();
    }

    @Override
    public void exitActivity() {
        // A bridge disconnect hides the load progress and is then handled exactly like feedback,
        // reloading the report.
        homeActivity.hideLoadRequestProgress();
        onFeedbackReceived();
    }
}
