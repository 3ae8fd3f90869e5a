/*
 * Lists devices found by discovery as rows with a title and an icon; tapping a row starts adding
 * that device to the mesh network. A click first checks that the bridge is connected. It then
 * reads the auth code stored for the running app version and turns that hex string into a 64-bit
 * number. Finally it pings the device before association or, for a router or gateway when the
 * default home already has a router, offers to delete the existing one instead. The list is held
 * by reference, and removeAt, clear and addAll change it in place.
 */
package com.solleria.greenhouse.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.AppInfo;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.dialogs.Delete;
import com.solleria.greenhouse.entities.DiscoveredDeviceInfo;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Version;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.DeviceAssociator;
import com.solleria.greenhouse.mesh.MeshObjectInstances;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.VersionRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.Collections;
import java.util.List;

public class DiscoveredDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    Resources resources;
    List<DiscoveredDeviceInfo> data = Collections.emptyList();
    private LayoutInflater inflater;
    private HomeActivity parentActivity;

    public DiscoveredDeviceAdapter(Context context, List<DiscoveredDeviceInfo> data, Resources resources, HomeActivity parentActivity) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.resources = resources;
        this.parentActivity = parentActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row, parent, false);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        DiscoveredDeviceInfo current = data.get(position);
        itemHolder.title.setText(current.getTitle());
        itemHolder.icon.setImageResource(current.getIconId());

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView icon;
        RelativeLayout layout;

        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.list_text);
            icon = (ImageView) itemView.findViewById(R.id.list_icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.custom_row);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder can be clicked after its item has been removed or before layout has
            // settled. In that case there is no position to look up, so the click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // Without a bridge connection, a toast is shown and nothing is associated.
            if (!BridgeConnector.isBridgeConnected) {
                CustomToast customToast = new CustomToast(context);
                customToast.showToast("Cannot Add", context.getText(R.string.network_connection_toast_description).toString(), Toast.LENGTH_LONG);
            } else {
                String strAuthCode = getAuthCodeFromDb();
                associateDevice(strAuthCode);
            }
        }

        private void associateDevice(String strAuthCode) {
            long authCode = makeAuthCode(strAuthCode);
            DiscoveredDeviceInfo d = data.get(getAdapterPosition());
            // Router and gateway are checked together. If the default home already has a router,
            // the user is asked to delete it, and the tapped device is not associated on this
            // path.
            if (DeviceType.getDeviceIdByShortName(d.getType()) == DeviceType.ROUTER.getDeviceType() ||
                    DeviceType.getDeviceIdByShortName(d.getType()) == DeviceType.SMART_GATEWAY.getDeviceType()) {

                DeviceRepository deviceRepository = new DeviceRepository();
                Device router = deviceRepository.getRouterOfDefaultHome();
                if (router != null) {
                    deleteRouterOrGatewayIfPreviouslyAdded(router);
                } else {
                    pingDeviceBeforeAdd(authCode, d);
                }
            } else {
                pingDeviceBeforeAdd(authCode, d);
            }
        }

        private void pingDeviceBeforeAdd(long authCode, DiscoveredDeviceInfo d) {
            DeviceAssociator deviceAssociator = MeshObjectInstances.mMeshHandler.deviceAssociator;
            // Pings the discovered device before associating it, passing the numeric auth code and
            // this row's current adapter position to the shared mesh associator.
            deviceAssociator.pingDeviceBeforeAssociation(d, authCode, true, getAdapterPosition());

        }

        /**
         * The auth code is stored per app version, so it is looked up by AppInfo.APP_VERSION.
         */
        private String getAuthCodeFromDb() {
            String version = AppInfo.APP_VERSION;
            VersionRepository versionRepository = new VersionRepository();
            Version obj = versionRepository.getVersionByAppVersion(version);
            return obj.getAuthCode();
        }

    }

    private void deleteRouterOrGatewayIfPreviouslyAdded(final Device device) {
        // The dialog helper returns its parts by index: 0 is the confirm view, 1 is the cancel
        // view and 2 is the dialog itself.
        final List<Object> list = CommonDialogs.showDialog(context, "Are you sure?", "There is already a " + DeviceType.getDeviceNameTextByTypeId(device.getDeviceType()) + " added.\n Do you want to delete that?", "Delete", "Cancel");
        final Dialog dialog = (Dialog) (list.get(2));
        TextView yes = (TextView) (list.get(0));
        TextView no = (TextView) (list.get(1));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BridgeConnector.isBridgeConnected) {
                    CustomToast customToast = new CustomToast(context);
                    customToast.showToast("Cannot Delete", context.getText(R.string.network_connection_toast_description).toString(), Toast.LENGTH_LONG);
                } else {
                    // On confirm with the bridge connected, the discovered list is emptied before
                    // the existing device is deleted. The dialog closes whether or not the delete
                    // ran.
                    clear();
                    new Delete(parentActivity, device, -1).deleteDevice(1);
                }
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Removes the entry from the shared list, animates its removal and marks the following rows as
     * changed so they rebind at their new positions.
     */
    public void removeAt(int position) {
        DiscoveredDeviceInfo d = data.get(position);
        d.getUuidHash();

        data.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size());
    }

    /**
     * Empties the same list object the caller passed in and redraws every row.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<DiscoveredDeviceInfo> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    // The first 8 hex digits form the upper 32 bits, the rest the lower bits
    private long makeAuthCode(String authCodeStr) {
        // For example, "0000000100000002" gives 1 shifted left by 32, which is 4294967296, ORed
        // with 2, so 4294967298. A string shorter than 8 characters throws
        // StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
        return ((Long.parseLong(authCodeStr.substring(0, 8), 16) << 32) & 0xFFFFFFFF00000000L) | Long.parseLong(authCodeStr.substring(8), 16);
    }
}
