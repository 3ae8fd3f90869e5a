/*
 * Handles the row actions for a list of homes: showing each title, renaming a home in place, and
 * syncing the rename to the server. setObject(position) picks the current home, and setTitle and
 * the save path read that field, so it must be called first. The edit icon toggles one shared
 * editClicked flag: the first click opens the field for typing and the second saves, and the
 * keyboard's Enter or Done key also saves. A save writes the home locally as unsynced and then
 * sends an update request with id 2. The API callbacks then store the final sync state and redraw
 * the list, so the title turns black on success and stays red otherwise.
 */
package com.solleria.greenhouse.adapters.adapterHelpers;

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
import com.solleria.greenhouse.adapters.manageHomeAdapters.HomeRecyclerviewAdapter;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.interfaces.RecyclerViewActionAdapterHelper;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecyclerViewActionAdapterHelper implements RecyclerViewActionAdapterHelper, VolleyResponseActions {

    /**
     * Current home, replaced by each setObject call; the save and the API callbacks all act on
     * whichever home was selected last.
     */
    private Home home ;
    TextView title ;
    /**
     * One flag for the whole helper, not one per row, flipped on every edit-icon click.
     */
    private boolean editClicked = false ;
    private List<Home> homes;
    private Context context;
    private InputMethodManager imm;
    HomeRecyclerviewAdapter adapter ;

    public HomeRecyclerViewActionAdapterHelper(List<Home> homes, Context context, HomeRecyclerviewAdapter adapter) {
        this.homes = homes;
        this.context = context;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.adapter = adapter ;
    }

    @Override
    public void setObject(int position) {
        // Precondition: position must be a valid index into homes.
        home = homes.get(position);
    }

    @Override
    public void setTitle(TextView title) {
        // Reads home, so setObject must run first; unsynced homes are shown in red and synced ones
        // in black.
        this.title = title;
        title.setText(home.getName());
        if(!home.isSynced()) {
            title.setTextColor(Color.RED);
        }else{
            title.setTextColor(Color.BLACK);
        }
    }


    @Override
    public void setData(List<?> dataList) {
        // Unchecked cast: a non-Home element would only fail when setObject later reads it as a
        // Home.
        homes = (List<Home>) dataList;
    }

    @Override
    public View.OnClickListener getEditOnclickListener(EditText editText, int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editClicked) {

                    // The home is chosen only when editing starts, so the second click saves the
                    // home selected at the first click.
                    setObject(position);

                    editText.setEnabled(true);
                    editText.setSelection(editText.getText().length());
                    editText.requestFocus();
                    imm.showSoftInput(editText, 0);
                    ((ImageView) v).setImageResource(R.drawable.edit_device_done_icon);
                }else{
                    updateHomeName((ImageView) v, editText);
                }
                // Flips even when the save is refused for an empty name; the field then stays
                // enabled while the flag is false, so the next click re-enters edit mode instead
                // of saving.
                editClicked = !editClicked;
            }
        };
        return onClickListener;
    }

    @Override
    public View.OnClickListener getDeleteOnclickListener(int position) {
        return null;
    }

    @Override
    public void deleteObject(int position) {

    }

    public TextView.OnEditorActionListener getEditorActionListener(ImageView edit,
                                                                   EditText title,
                                                                   int position) {
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every editor action, not only the ones that save.
                setObject(position);
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    updateHomeName(edit, title);
                    // Follows the field's state: false after a successful save disables it, true
                    // after an empty name leaves it enabled, so the next icon click still saves.
                    editClicked = title.isEnabled();
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false;
            }
        };
        return editorActionListener;
    }

    private void updateHomeName(ImageView v, EditText editText) {
        // A name that is blank after trimming is refused with a toast; an accepted name is stored
        // untrimmed.
        if(editText.getText().toString().trim().length() != 0) {
            editText.setEnabled(false);
            v.setImageResource(R.drawable.associated_device_edit);
            home.setName(editText.getText().toString());
            // Marked unsynced and saved before the request is sent, so the title shows red until a
            // response arrives.
            home.setIsSynced(false);
            home.save();
            //Update To server
            SendToServer apiRequest = DataSendingRequestGenerator.getUpdateHomeCreateRequest(context, this, 2);
            apiRequest.sendToServer();
        }else{
            CustomToast customToast = new CustomToast(context);
            customToast.showToast("Home Title", context.getResources().getString(R.string.no_name_found), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        updateDbAndUi(reqId, true);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // Failure and error both show a toast and store the home as unsynced.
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
        // Other request ids are ignored; the home is written through HomeRepository and every row
        // is redrawn so its title color matches the stored sync state.
        if(reqId == 2) {
            //Update DB
            home.setIsSynced(isSynced);
            HomeRepository repository = new HomeRepository();
            repository.updateHome(home);
            adapter.notifyDataSetChanged();
        }
    }
}
