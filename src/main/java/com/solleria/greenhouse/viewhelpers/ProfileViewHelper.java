/*
 * Binds a profile screen: setRecyclerView loads the logged-in user's profiles into a
 * ProfileRecyclerviewAdapter. The add button opens a dialog whose confirm handler validates the
 * name, saves a new unsynced Profile through ProfileRepository and appends it to that same
 * adapter. The adapter carries the recycler view and the empty-state view, and showList switches
 * between them both at load and after an add. The home is read once, when the helper is created,
 * and names both the header and the add dialog.
 */
package com.solleria.greenhouse.viewhelpers;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.ProfileRecyclerviewAdapter;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Profile;
import com.solleria.greenhouse.repositories.ProfileRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.List;

/**
 * Lists the logged-in user's profiles and adds new ones, saved locally as unsynced; the rows'
 * rename and delete are ProfileRecyclerViewAdapterHelper's.
 */
public class ProfileViewHelper {

    /**
     * Captured at construction, so a later home change in LoggedInUser does not reach the header
     * or the dialog.
     */
    private final Home home = LoggedInUser.userHomeLink.getHome();
    private ProfileRepository profileRepository = new ProfileRepository();
    private View view;
    private Context context;

    public ProfileViewHelper(View v, Context context) {
        view = v;
        this.context = context;
    }

    public void setAddButtonText(TextView addButton) {
        addButton.setText("+ Add Profile");
    }

    public void setHomeText(TextView homeTextView) {
        homeTextView.setText(home.getName());
    }

    /**
     * Must run before getAddProfileButtonOnclickListener, since the adapter it returns is the one
     * new profiles are added to.
     */
    public ProfileRecyclerviewAdapter setRecyclerView() {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
        RelativeLayout noProfileFound = (RelativeLayout) view.findViewById(R.id.no_device_found);
        List<Profile> profiles = profileRepository.getProfileListOfAUser(LoggedInUser.userHomeLink.getUser());

        // The adapter is handed the list, the recycler view and the empty-state layout, which
        // showList later reads back from it.
        ProfileRecyclerviewAdapter profileAdapter = new ProfileRecyclerviewAdapter(context, profiles, rv, noProfileFound);
        rv.setAdapter(profileAdapter);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // With no profiles the empty-state view shows and the list is hidden.
        showList(profileAdapter, profiles.size() > 0);

        return profileAdapter;
    }

    public View.OnClickListener getAddProfileButtonOnclickListener(final ProfileRecyclerviewAdapter profileAdapter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Element 0 of the returned list is the confirm button, element 1 the dialog.
                List<Object> dialogParams = CommonDialogs.inflateAddDialog(context, home.getName());

                TextView confirmBtn = (TextView) dialogParams.get(0);
                final Dialog dialog = (Dialog) dialogParams.get(1);

                confirmBtn.setOnClickListener(getConfirmBtnOnclickListener(dialog, profileAdapter));
            }
        };
    }

    private View.OnClickListener getConfirmBtnOnclickListener(final Dialog dialog, final ProfileRecyclerviewAdapter profileAdapter) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText profileNameEt = (EditText) dialog.findViewById(R.id.name_tv);
                // The name is trimmed before both checks, so " Kitchen " is tested and stored as
                // "Kitchen".
                String newProfileName = profileNameEt.getText().toString().trim();

                // On an empty or duplicate name a toast shows and the dialog stays open for
                // another try.
                if (newProfileName.length() == 0) {
                    CustomToast.makeText(context, context.getResources().getString(R.string.no_name_found), Toast.LENGTH_SHORT).show();
                } else if (profileRepository.getProfileByName(newProfileName) != null) {
                    CustomToast.makeText(context, "Profile with same name already exists", Toast.LENGTH_SHORT).show();
                } else {
                    Profile profile = new Profile();
                    profile.setProfileName(newProfileName);
                    profile.setUser(LoggedInUser.userHomeLink.getUser());
                    // No profile API exists on the server, so a new profile stays unsynced.
                    profile.setIsSynced(false);
                    // Saved locally first, then the dialog closes and the row is added, so the
                    // adapter only shows a stored profile.
                    profileRepository.updateProfile(profile);

                    dialog.dismiss();
                    profileAdapter.addAt(profile);
                    showList(profileAdapter, true);
                }
            }
        };
    }

    /**
     * Shows the list, or the "no profile found" view when there is nothing to list.
     */
    private void showList(ProfileRecyclerviewAdapter profileAdapter, boolean hasProfiles) {
        // INVISIBLE rather than GONE, so the hidden view still keeps its place in the layout.
        profileAdapter.noProfileFoundTextView.setVisibility(hasProfiles ? View.INVISIBLE : View.VISIBLE);
        profileAdapter.recyclerView.setVisibility(hasProfiles ? View.VISIBLE : View.INVISIBLE);
    }
}
