/*
 * Edits the default home's stored router and local broker settings from a form. onCreateView
 * inflates the form, binds the fields, attaches the save listener and runs CommonTask's shared UI
 * setup; onResume uses the saved HomeActivity to set the title. Saving needs at least one active
 * router device. It loads the default home's RouterInfo, ties it to the first router's device id,
 * and copies each non-blank trimmed field over the stored value. It then marks the record
 * unsynced, sets the home and saves it through BrokerRepository.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.List;

public class RouterConfigFragment extends Fragment {

    private EditText brokerName;
    private EditText brokerPass;
    private EditText ip;
    private EditText port;
    private EditText mac;
    private EditText ssid;
    private EditText ssidPass;
    private ImageView backButton;
    private HomeActivity homeActivity;
    private Button saveRouterInfo;
    private BrokerRepository brokerRepository = new BrokerRepository();
    private UserRepository userRepository = new UserRepository();
    private ConnectionObserverManager ob;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.router_config, container, false);
        initViewControls(view);
        homeActivity = (HomeActivity) getActivity();
        //setup common UI here
        CommonTask.setupUI(view, getActivity());
        
        return view;
    }

    private void initViewControls(View v) {
        brokerName = (EditText) v.findViewById(R.id.broker_username);
        brokerPass = (EditText) v.findViewById(R.id.broker_password);
        ip = (EditText) v.findViewById(R.id.ip);
        port = (EditText) v.findViewById(R.id.port);
        mac = (EditText) v.findViewById(R.id.mac);
        ssid = (EditText) v.findViewById(R.id.ssid);
        ssidPass = (EditText) v.findViewById(R.id.ssid_password);
        saveRouterInfo = (Button) v.findViewById(R.id.save_broker_info);

        setOnClickListeners();
    }

    private void setOnClickListeners() {
        saveRouterInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only devices of the ROUTER type are fetched; with none, nothing is loaded and
                // the user is asked to add a router.
                List<Device> d = new DeviceRepository().getActiveDevicesOfDeviceType(DeviceType.ROUTER.getDeviceType());
                if(d.size()>0){

                    RouterInfo routerInfo = brokerRepository.getRouterInfoOfDefaultHome();

                    // The first router the repository returns becomes the device this RouterInfo
                    // belongs to.
                    routerInfo.setDeviceId(d.get(0).getDeviceId());
                    // blank fields keep the stored value
                    routerInfo.setLocalBrokerUserName(isBlank(brokerName.getText().toString().trim()) ? routerInfo.getLocalBrokerUserName() : brokerName.getText().toString().trim() );
                    routerInfo.setLocalBrokerPassword(isBlank(brokerPass.getText().toString().trim()) ? routerInfo.getLocalBrokerPassword() : brokerPass.getText().toString().trim() );
                    routerInfo.setLocalBrokerIp(isBlank(ip.getText().toString().trim()) ? routerInfo.getLocalBrokerIp() : ip.getText().toString().trim() );
                    // A port that is not a valid number is reported and nothing is saved.
                    try {
                        // Trimming comes before parsing, so " 1883 " is stored as 1883, while
                        // "abc" throws and returns early. The SSID, MAC and password fields are
                        // then never read, and setRouterInfo is not called.
                        routerInfo.setLocalBrokerPort(isBlank(port.getText().toString().trim()) ? routerInfo.getLocalBrokerPort() : Integer.valueOf(port.getText().toString().trim()) );
                    } catch (NumberFormatException e) {
                        CustomToast.makeText(view.getContext(),"Please enter a valid port",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    routerInfo.setRouterSsid(isBlank(ssid.getText().toString().trim()) ? routerInfo.getRouterSsid() : ssid.getText().toString().trim() );
                    routerInfo.setRouterMacAddress(isBlank(mac.getText().toString().trim()) ? routerInfo.getRouterMacAddress() : mac.getText().toString().trim() );
                    routerInfo.setRouterPassword(isBlank(ssidPass.getText().toString().trim()) ? routerInfo.getRouterPassword() : ssidPass.getText().toString().trim() );

                    // Every save clears the synced flag, whether or not any field changed.
                    routerInfo.setIsSynced(false);
                    routerInfo.setHome(LoggedInUser.userHomeLink.getHome());
                    brokerRepository.setRouterInfo(routerInfo);
                }else{
                    CustomToast.makeText(view.getContext(),"Please add router",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Callers pass trimmed text, so a field holding only spaces counts as blank and keeps its
     * stored value.
     */
    private boolean isBlank(String input){
        if(input.equals("")){
            return true;
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.router_configuration_title);
    }
}
