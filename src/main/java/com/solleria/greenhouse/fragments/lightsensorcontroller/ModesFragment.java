/*
 * Lists the modes that belong to a parent device. It lets the user add or edit a mode through
 * ModeCreateDialogFragment and delete one through the adapter's rows, and it acts as the
 * CreatedOrUpdated listener for both. The parent is decoded from the "parent_device" JSON argument
 * in onCreateView, and onStart builds a fresh adapter from the repository. Every dialog is shown
 * under the tag "Dialog Fragment", the same tag onStart uses to find a recreated dialog and
 * reattach this fragment as its listener.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.repositories.ModeRepository;

public class ModesFragment extends Fragment implements ModeListAdapter.CreatedOrUpdated {

    private Device parentDevice;
    private Button btnAddMode;

    ModeRepository modeRepository;

    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every onStart. created and updated swap its list in place
     * instead.
     */
    private ModeListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_modes, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        btnAddMode = (Button) view.findViewById(R.id.btn_add_mode);

        modeRepository = new ModeRepository();

        String parentDeviceString = getArguments().getString("parent_device");
        parentDevice = new Gson().fromJson(parentDeviceString, Device.class);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each onStart, so the list is reloaded and the add listener reset whenever the
        // fragment comes back. A mode dialog that the system made again (after a rotation) gets
        // this fragment as its listener again.
        initModeList();
        initAddModeBtn();
        ModeCreateDialogFragment dFragment = (ModeCreateDialogFragment) getFragmentManager().findFragmentByTag("Dialog Fragment");
        if (dFragment != null) {
            dFragment.setCreatedOrUpdatedListener(this);
        }
    }

    private void initAddModeBtn() {
        btnAddMode.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A mode id of -1 opens the dialog in create mode for this parent.
                        ModeCreateDialogFragment dFragment = ModeCreateDialogFragment.newInstance(parentDevice.getId(), -1);

                        //registering listener
                        dFragment.setCreatedOrUpdatedListener(ModesFragment.this);

                        // Show DialogFragment
                        dFragment.show(getFragmentManager(), "Dialog Fragment");
                    }
                }
        );
    }

    private void initModeList() {
        // specify an adapter
        adapter = new ModeListAdapter(this, modeRepository.getModeListByParentDeviceId(parentDevice.getId()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void created() {
        //refresh adapter list
        adapter.modeList = modeRepository.getModeListByParentDeviceId(parentDevice.getId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updated() {
        //refresh adapter list
        adapter.modeList = modeRepository.getModeListByParentDeviceId(parentDevice.getId());
        // Handled the same way as created. Re-reading picks up the edited title and values.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void editClicked(Mode mode) {
        // Passing the mode's id makes the dialog load the stored mode and prefill its fields for
        // editing.
        ModeCreateDialogFragment dFragment = ModeCreateDialogFragment.newInstance(parentDevice.getId(), mode.getId());

        //registering listener
        dFragment.setCreatedOrUpdatedListener(this);

        // Show DialogFragment
        dFragment.show(getFragmentManager(), "Dialog Fragment");
    }
}
