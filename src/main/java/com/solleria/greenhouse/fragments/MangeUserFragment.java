/*
 * Lists the users linked to the default home, except the logged-in user, who is shown in a
 * separate admin row at the top. The add button opens AddUserFragment in "add" mode with no user,
 * and the admin row's edit icon opens it in "update" mode with the logged-in user. The fragment
 * registers itself as the activity's userRemoved receiver, so a removal rebuilds the list from
 * HomeRepository. LoggedInUser.userHomeLink must be set before the view is created.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.UsersAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.database.UserHomeLink;
import com.solleria.greenhouse.interfaces.UserRemoved;
import com.solleria.greenhouse.repositories.HomeRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UserRemoved so the activity can report removals back to this list.
 */
public class MangeUserFragment extends Fragment implements UserRemoved {
    private RecyclerView recyclerView;
    private UsersAdapter adapter;
    private ImageView backButton;
    private TextView activitynametv;
    private TextView textView;
    private HomeActivity homeActivity;
    private ConnectionObserverManager observer;
    private FrameLayout mAddUserButton;
    private RelativeLayout nullUserLayout;
    private RelativeLayout homeAdminLayout;
    private TextView homeAdmindTextView;
    private Toolbar toolbar;
    private ImageView homeAdminEditButton;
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
        View view = inflater.inflate(R.layout.fragment_manage_user, container, false);
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        homeAdminLayout = (RelativeLayout) view.findViewById(R.id.home_admin_row);
        homeAdminLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        homeAdmindTextView = (TextView) homeAdminLayout.findViewById(R.id.list_text);
        homeAdminEditButton = (ImageView) homeAdminLayout.findViewById(R.id.edit_icon);
        homeAdmindTextView.setText("user@example.com");
        recyclerView = (RecyclerView) view.findViewById(R.id.users_list);
        mAddUserButton = (FrameLayout) view.findViewById(R.id.button_add);
        nullUserLayout = (RelativeLayout) view.findViewById(R.id.no_device_found_1);
        homeActivity = (HomeActivity) getActivity();
        homeActivity.userRemoved = this;
        // Sets the admin row to the logged-in user's email, replacing the text set a few lines
        // above.
        homeAdmindTextView.setText(LoggedInUser.userHomeLink.getUser().getEmail());
        // Runs after homeActivity is assigned, because the adapter built there receives that
        // activity.
        updateRecyclerView();
        mAddUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null user, Gson writes the text "null" under the "user" key, which is the
                // value AddUserFragment receives in "add" mode.
                startAddUserFragment("add", null);
            }
        });
        homeAdminEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddUserFragment("update", LoggedInUser.userHomeLink.getUser());
            }
        });
        return view;
    }

    /**
     * Replaces the contents of R.id.listcontainer and adds the change to the back stack under
     * "addUser", so back returns to this list. The user travels as Gson JSON alongside the mode
     * string.
     */
    private void startAddUserFragment(String userType, User user){
        Bundle bundle=new Bundle();
        bundle.putString("userType",userType);
        bundle.putString("user",new Gson().toJson(user));
        AddUserFragment fragment=new AddUserFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.listcontainer, fragment);
        ft.addToBackStack("addUser").commit();
        // Sets left-to-right layout on the window again after the transaction is committed.
        getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Builds a new adapter on every call from a fresh repository query, then shows the empty
     * layout when no other users are found. The adapter is given a newly begun, uncommitted
     * FragmentTransaction.
     */
    private void updateRecyclerView(){
        List<User> userList=getUserListOfCurrentHome();
        if(userList.size()<=0){
            nullUserLayout.setVisibility(View.VISIBLE);
        }else {
            nullUserLayout.setVisibility(View.INVISIBLE);
        }
        adapter = new UsersAdapter(getActivity(), userList, getResources(),homeActivity,getFragmentManager().beginTransaction());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Compares by email, so every link whose user has the logged-in email is skipped. Duplicate
     * users from separate links are all kept, in repository order.
     */
    private List<User> getUserListOfCurrentHome(){
        HomeRepository homeRepository=new HomeRepository();
        final List<User> userList = new ArrayList<>();
        List<UserHomeLink> userHomeLinks= homeRepository.getUserHomeLinkOfDefaultHome();
        for(UserHomeLink userHomeLink:userHomeLinks){
            if(!userHomeLink.getUser().getEmail().equals(LoggedInUser.userHomeLink.getUser().getEmail())){
                userList.add(userHomeLink.getUser());
            }
        }
        return userList;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.manage_user_title);
    }


    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android. R.id.home: {
                // Returning true marks the Up item as handled, so it never reaches the default
                // handling.
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    /**
     * When there is a back stack entry and the keyboard is accepting text, the keyboard is hidden
     * before the activity handles back.
     */
    private void handleBackPress() {
        if(getFragmentManager().getBackStackEntryCount() > 0){
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if ( inputManager.isAcceptingText()){
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        homeActivity.onBackPressed();
    }
    @Override
    public void userRemoved(boolean isRemoved, int position) {
        CustomLog.print("position user in fragment "+position);
        // A position of -1 means there is no row to remove. On success, the row removal is
        // followed by a full rebuild from the repository, so the shown list and the empty-layout
        // state match the stored links.
        if (isRemoved && position!=-1) {
            adapter.removeAt(position);

            updateRecyclerView();


        }
    }
}
