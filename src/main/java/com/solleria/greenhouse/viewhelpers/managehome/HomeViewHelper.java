/*
 * Attaches a vertical list to a RecyclerView, built by HomeRecyclerviewAdapter from the home of
 * the currently logged-in user.
 */
package com.solleria.greenhouse.viewhelpers.managehome;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solleria.greenhouse.adapters.manageHomeAdapters.HomeRecyclerviewAdapter;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Home;

public class HomeViewHelper {
    private Context context;

    public HomeViewHelper(Context context) {
        this.context = context;
    }

    public void setRecyclerView(RecyclerView rv){
        // The home is read from the shared logged-in user state at call time, so it reflects
        // whoever is logged in when the list is set up.
        Home home = LoggedInUser.userHomeLink.getHome();

        HomeRecyclerviewAdapter homeAdapter = new HomeRecyclerviewAdapter(context, home);
        rv.setAdapter(homeAdapter);
        rv.setLayoutManager(new LinearLayoutManager(context));
    }

}
