/*
 * A dialog that creates or edits a Mode (a title plus indoor and outdoor integers) for a parent
 * device, then reports back through a ModeListAdapter.CreatedOrUpdated listener. newInstance
 * stores both table ids in the arguments. onCreateView loads the parent and, when the mode id
 * isn't -1, the existing mode, then sets the title and button text and prefills the fields.
 * Clicking the main button parses the numbers, inserts or saves the mode, calls the listener and
 * dismisses. The listener must be set through setCreatedOrUpdatedListener before a valid click,
 * because it is called without a null check.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.ModeRepository;

public class ModeCreateDialogFragment extends DialogFragment {

    EditText edtTitle;
    EditText edtIndoor;
    EditText edtOutdoor;
    Button btnCreateOrUpdate;
    Button btnCancel;

    DeviceRepository deviceRepository;
    ModeRepository modeRepository;

    /**
     * Null selects create behaviour. It is set only when mode_table_id isn't -1, so a lookup that
     * finds nothing also falls back to creating.
     */
    Mode mode = null;
    Device parentDevice;

    /**
     * Not kept in the arguments, so a dialog the system recreates has no listener until its host
     * sets one again.
     */
    private ModeListAdapter.CreatedOrUpdated createdOrUpdatedListener;

    // Custom method to directly create this dialog with parameters
    public static ModeCreateDialogFragment newInstance(long parentDeviceTableId, long modeTableId) {
        ModeCreateDialogFragment f = new ModeCreateDialogFragment();

        // Supply the table ids as arguments.
        Bundle args = new Bundle();
        args.putLong("parent_device_table_id", parentDeviceTableId);
        // Passing -1 as modeTableId means create. Any other value is looked up as an existing
        // mode.
        args.putLong("mode_table_id", modeTableId);
        f.setArguments(args);

        return f;
    }

    public void setCreatedOrUpdatedListener(ModeListAdapter.CreatedOrUpdated createdOrUpdatedListener) {
        this.createdOrUpdatedListener = createdOrUpdatedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mode_create_dialog, container, false);

        deviceRepository = new DeviceRepository();
        modeRepository = new ModeRepository();

        long modeTableId = getArguments().getLong("mode_table_id");
        long parentDeviceTableId = getArguments().getLong("parent_device_table_id");

        //check mode in DB exist or not
        if (modeTableId != -1) {
            mode = modeRepository.getModeById(modeTableId);
        }

        // Loaded by table id; its id becomes the owner of a newly inserted mode.
        parentDevice = deviceRepository.getDeviceById(parentDeviceTableId);

        edtTitle = (EditText) rootView.findViewById(R.id.editTextModeTitle);
        edtIndoor = (EditText) rootView.findViewById(R.id.editText_indoor);
        edtOutdoor = (EditText) rootView.findViewById(R.id.editText_outdoor);
        btnCreateOrUpdate = (Button) rootView.findViewById(R.id.btn_create_or_update);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

        //Creating or Updating
        if (mode == null) {
            getDialog().setTitle("Add Mode");

            btnCreateOrUpdate.setText("Create");
        } else {
            getDialog().setTitle("Update Mode");

            btnCreateOrUpdate.setText("Update");

            //Changing data
            edtTitle.setText(mode.getTitle());
            // The indoor and outdoor values are integers, so they are converted to text for the
            // fields.
            edtIndoor.setText(String.valueOf(mode.getIndoor()));
            edtOutdoor.setText(String.valueOf(mode.getOutdoor()));
        }

        initCreateOrUpdate();
        initCancel();

        return rootView;
    }

    private void initCreateOrUpdate() {
        //Create or update name by clicking create button
        btnCreateOrUpdate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int indoor;
                        int outdoor;
                        try {
                            // Empty, non-numeric or out-of-int-range text throws
                            // NumberFormatException. The click is then silently ignored and the
                            // dialog stays open; for example, "12a" does nothing, while "-5" is
                            // accepted.
                            indoor = Integer.valueOf(edtIndoor.getText().toString());
                            outdoor = Integer.valueOf(edtOutdoor.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }

                        //Creating
                        if (mode == null) {
                            //Saving mode to db
                            modeRepository.insertMode(
                                    parentDevice.getId(),
                                    edtTitle.getText().toString(),
                                    indoor,
                                    outdoor,
                                    0
                            );

                            // Called only after the insert, so the host reloads a list that
                            // already contains the new mode.
                            createdOrUpdatedListener.created();
                        }

                        //Updating
                        else {
                            //Saving mode to db
                            mode.setTitle(edtTitle.getText().toString());
                            mode.setIndoor(indoor);
                            mode.setOutdoor(outdoor);

                            // Persists the same Mode object loaded in onCreateView. The title text
                            // is saved as typed, including empty.
                            mode.save();

                            createdOrUpdatedListener.updated();
                        }

                        // Dismissal comes after both the save and the listener call. A parse
                        // failure returns before this line, which keeps the dialog open.
                        getDialog().dismiss();
                    }
                }
        );
    }

    private void initCancel() {
        btnCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                }
        );
    }
}
