/*
 * Shows a DVR camera feed with a channel spinner, previous and next buttons, a settings button and
 * pull-to-refresh. onCreateView wraps the camera surface in a CameraView and builds a
 * DvrController on it. It then builds a CameraViewHelper around the spinner and the controller,
 * and wires every control to listeners the helper supplies. When the view is torn down, the
 * controller's video resources are released on a background thread.
 */
package com.solleria.greenhouse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.dvr.DvrController;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.interfaces.CameraView;
import com.solleria.greenhouse.viewhelpers.CameraViewHelper;

public class CameraFragment extends Fragment {
    private HomeActivity homeActivity;

    private Spinner dvrChannelSpinner;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView cameraConfig;
    private DvrController dvrController;
    private SwipeRefreshLayout swipeContainer;

    private CameraViewHelper cameraViewHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_camera, container, false);
        homeActivity = (HomeActivity) getActivity();
        dvrChannelSpinner = (Spinner) view.findViewById(R.id.sp_dvr_channels);
        previousButton = (ImageView) view.findViewById(R.id.previous_icon);
        nextButton = (ImageView) view.findViewById(R.id.next_icon);
        cameraConfig = (ImageView) view.findViewById(R.id.settings_icon);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshCamera);
        // The surface must be wrapped before the controller is built, because the controller is
        // constructed around this CameraView.
        CameraView viewForCamera = GetNewObject.getNewCameraView(view.findViewById(R.id.camera_surface));
        dvrController = new DvrController(viewForCamera);
        // The helper needs the spinner and the controller already created, and initViewControls
        // below depends on the helper.
        cameraViewHelper = new CameraViewHelper(getContext(), dvrChannelSpinner, dvrController);
        initViewControls();
        // Only shows a message when no network is available; the view is still set up and
        // returned.
        checkInternet();
        return view;
    }

    private void checkInternet() {
        if (!CommonTask.isNetworkAvailable(getActivity())) {
            CommonTask.ShowMessage(getActivity(), "No network found. Please turn on WIFI/Mobile data");
        }
    }


    @Override
    public void onResume() {
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.camera_title);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (dvrController != null) {
            // Release the video resources off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    dvrController.releaseVideoProperties();
                    dvrController = null;
                }
            }).start();
        }
        super.onDestroyView();
    }

    private void initViewControls() {
        // Every listener comes from the helper, so channel switching, refresh and config behaviour
        // live there, not in this fragment.
        swipeContainer.setOnRefreshListener(cameraViewHelper.getOnSwipeRefreshListener(swipeContainer));
        dvrChannelSpinner.setOnItemSelectedListener(cameraViewHelper.getDvrChannelItemSelectedListener());
        nextButton.setOnClickListener(cameraViewHelper.getNextButtonOnclickListener());
        previousButton.setOnClickListener(cameraViewHelper.getPreviousButtonOnclickListener());
        cameraConfig.setOnClickListener(cameraViewHelper.getCameraConfigOnclickListener());
    }

}
