/*
 * Handles the row actions for a list of profiles: showing each title, renaming a profile in place
 * with a duplicate-name check, and deleting a profile after a confirmation dialog.
 * setObject(position) selects the current profile, and every action and API callback reads that
 * field. A rename is saved only to the local store and marked unsynced; this class sends no
 * request itself. When it receives an API callback with request id 2, it stores the sync result
 * and redraws the list. After a delete, the list and the "no profile" message are shown or hidden
 * based on the profiles list size.
 */
package com.solleria.greenhouse.adapters.adapterHelpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.ProfileRecyclerviewAdapter;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.entities.database.Profile;
import com.solleria.greenhouse.interfaces.RecyclerViewActionAdapterHelper;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.ProfileRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRecyclerViewAdapterHelper implements RecyclerViewActionAdapterHelper, VolleyResponseActions {

    /**
     * Current profile, replaced by each setObject call and read by the title, rename, delete and
     * callback paths.
     */
    private Profile profile;
    TextView title ;
    /**
     * Shared by all rows; flipped on every edit-icon click.
     */
    private boolean editClicked = false ;
    private List<Profile> profiles;
    private Context context;
    private ProfileRecyclerviewAdapter adapter ;
    private InputMethodManager imm;

    public ProfileRecyclerViewAdapterHelper(List<Profile> profiles, Context context, ProfileRecyclerviewAdapter adapter) {
        this.profiles = profiles;
        this.context = context;
        this.adapter = adapter;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setObject(int position) {
        profile = profiles.get(position);
    }

    @Override
    public void setTitle(TextView title) {
        // Reads profile, so setObject must run first; unsynced profiles are shown in red and
        // synced ones in black.
        this.title = title;
        title.setText(profile.getProfileName());
        if(!profile.isSynced()) {
            title.setTextColor(Color.RED);
        }else{
            title.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void setData(List<?> dataList) {
        // Unchecked cast: a non-Profile element would only fail when setObject reads it.
        profiles = (List<Profile>) dataList;
    }

    @Override
    public View.OnClickListener getEditOnclickListener(EditText editText, int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is chosen on every click, so a save always acts on the clicked row's
                // profile.
                setObject(position);
                if (!editClicked) {
                    editText.setEnabled(true);
                    editText.setSelection(editText.getText().length());
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                    ((ImageView) v).setImageResource(R.drawable.edit_device_done_icon);
                } else {
                    updateProfileTitleIfValid((ImageView) v, editText);
                }
                // Flips even when the save is refused for an empty or duplicate name, which leaves
                // the field enabled while the flag is false.
                editClicked = !editClicked;
            }
        };
        return onClickListener;
    }

    @Override
    public View.OnClickListener getDeleteOnclickListener(int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selecting first makes the dialog message name this profile and lets deleteObject
                // remove it.
                setObject(position);

                //Show the dialog
                List<Object> dialogParams = CommonDialogs.showDialog(context,
                        "Are you sure?",
                        profile.getProfileName() + " will be deleted",
                        "Confirm",
                        "Cancel");

                // The indices must match CommonDialogs.showDialog's return order: confirm button,
                // cancel button, then the dialog.
                TextView doneButton = (TextView) dialogParams.get(0);
                TextView cancelButton = (TextView) dialogParams.get(1);
                Dialog dialog = (Dialog) dialogParams.get(2);

                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Delete the object
                        deleteObject(position);
                        dialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        return onClickListener;
    }

    @Override
    public void deleteObject(int position) {
        //Delete from db
        new ProfileRepository().deleteProfile(profile);
        adapter.removeAt(position);
        adapter.notifyDataSetChanged();
        // Visibility is decided from this helper's profiles list size after the removal.
        showHideRecyclerView(profiles);
    }

    private void showHideRecyclerView(List<Profile> profiles) {
        //Show "No profile found" text or recyclerview based on profile list size
        if (profiles.size() > 0 && context != null) {
            adapter.noProfileFoundTextView.setVisibility(View.INVISIBLE);
            adapter.recyclerView.setVisibility(View.VISIBLE);
        } else {
            adapter.noProfileFoundTextView.setVisibility(View.VISIBLE);
            adapter.recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public TextView.OnEditorActionListener getEditorActionListener(ImageView edit,
                                                                   EditText title,
                                                                   int position) {
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                setObject(position);
                // Unlike the home rename, the Next action also saves here.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    updateProfileTitleIfValid(edit, title);
                    // Follows the field's enabled state, so a refused name keeps the next icon
                    // click as a save.
                    editClicked = title.isEnabled();
                }
                return false;
            }
        };
        return editorActionListener;
    }

    private void updateProfileTitleIfValid(ImageView v, EditText editText) {
        // Blank names are refused; the duplicate lookup and the stored name both use the trimmed
        // text.
        if (editText.getText().toString().trim().length() != 0) {
            Profile existingProfile = new ProfileRepository()
                    .getProfileByName(editText.getText().toString().trim());
            // A name counts as taken only when another profile with a different id holds it, so
            // saving an unchanged name is allowed.
            if(existingProfile != null
                    && existingProfile.getId() != profile.getId()){
                CustomToast.makeText(context,
                        "Profile with same name already exists",
                        Toast.LENGTH_SHORT)
                        .show();
            }else {
                editText.setEnabled(false);
                v.setImageResource(R.drawable.associated_device_edit);
                profile.setProfileName(editText.getText().toString().trim());
                profile.setIsSynced(false);
                // Saved locally as unsynced only; no server request is sent from this method.
                profile.save();
            }
        } else {
            CustomToast.makeText(context,
                            context.getResources().getString(R.string.no_name_found),
                            Toast.LENGTH_SHORT)
                        .show();
        }
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        updateDbAndUi(reqId, true);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // Failure and error both show a toast and store the profile as unsynced.
        CustomToast customToast = new CustomToast(context);
        customToast.showToast("Sorry", "Could not connect to server ", Toast.LENGTH_SHORT);
        updateDbAndUi(reqId, false);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        CustomToast customToast = new CustomToast(context);
        customToast.showToast("Sorry", "Could not connect to server ", Toast.LENGTH_SHORT);
        updateDbAndUi(reqId, false);
    }

    private void updateDbAndUi(int reqId, boolean isSynced) {
        // Only request id 2 is handled; the profile is written through ProfileRepository and every
        // row is redrawn so its title color matches the stored sync state.
        if (reqId == 2) {
            //Update DB
            profile.setIsSynced(isSynced);
            new ProfileRepository().updateProfile(profile);
            adapter.notifyDataSetChanged();
        }
    }
}
