/*
 * Hosts the add or update user screen as tabs in a ViewPager: personal details and, when allowed,
 * permissions. The arguments supply a userType string and a user serialized as JSON. onCreateView
 * decodes them, then setupViewPager re-encodes the user and hands the same bundle to both child
 * fragments. onResume picks the title from userType and treats any value other than "add" as an
 * update. The permissions tab is left out when the user being edited is the logged-in user.
 */
package com.solleria.greenhouse.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.User;

import java.util.Timer;

public class AddUserFragment extends Fragment implements RecyclerView.OnChildAttachStateChangeListener{
    private RelativeLayout noDeviceFoundTextView;
    private RecyclerView recyclerView;
    private CardView cardView;
    private TextView activitynametv;
    private User user;
    private ImageView backButton;

    ProgressDialog progressDialog;
    ViewPagerAdapter adapter;

    ViewGroup xcontainer;
    ViewPager viewPager;
    UserPersonalDetailsFragment userPersonalDetailsFragment;
    UserPermissionFragment userPermissionFragment;
    private TextView headerTextView;
    private HomeActivity homeActivity;
    private Toolbar toolbar;
    private String userType;
    private int titleId;
    BroadcastReceiver associationCompleteBroadcastReceiver;

    private ConnectionObserverManager ob;
    Timer timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_user, container, false);
        getArguments();
        // Without arguments, userType and user stay null, which later selects the update title and
        // keeps the permissions tab.
        if (getArguments() != null) {
            userType = getArguments().getString("userType");
            String userString = getArguments().getString("user");
            // Gson decodes the JSON string into a User; a null string gives a null user.
            user = new Gson().fromJson(userString, User.class);
        }

        xcontainer = container;
        homeActivity = (HomeActivity) getActivity();
        viewPager = (ViewPager) view.findViewById(R.id.manage_home_view_pager);

        // Must run after user and userType are read, because setupViewPager copies them into the
        // child fragments' arguments.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // Links the tabs to the pager after its adapter is set, so one tab appears for each page
        // the adapter holds.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }


    /**
     * Builds a new adapter on the child fragment manager, so this fragment owns the tab fragments.
     * The user is re-serialized with Gson, so a null user becomes the JSON text null, and both
     * children share one bundle instance.
     */
    private void setupViewPager(final ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putString("user", new Gson().toJson(user));
        bundle.putString("userType", userType);
        CustomLog.print("userx add " + adapter.getCount());
        userPersonalDetailsFragment = new UserPersonalDetailsFragment();
        userPersonalDetailsFragment.setArguments(bundle);
        userPermissionFragment = new UserPermissionFragment();
        userPermissionFragment.setArguments(bundle);
        adapter.addFragment(userPersonalDetailsFragment, "Personal Details");

        // Users cannot edit their own permissions
        if (user == null || !user.getId().equals(LoggedInUser.userHomeLink.getUser().getId())) {
            adapter.addFragment(userPermissionFragment, "Permissions");
        }
        // The adapter is attached only after all pages are added, so the pager sees the final page
        // count.
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The literal comes first so that a null userType falls to the update branch instead of
        // throwing.
        if ("add".equals(userType)) {
            titleId = R.string.add_user_title;
            CustomLog.print("user f add");
        } else {
            titleId = R.string.update_user_title;
            CustomLog.print("user f update");
        }

        // Runs on every resume, so the title comes back when returning from another screen.
        CommonTask.setTitleAndEnableElement(homeActivity, titleId);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(homeActivity).unregisterReceiver(associationCompleteBroadcastReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the toolbar home press, so it does nothing here instead of passing to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {

    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }
}
