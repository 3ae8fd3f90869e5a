package com.solleria.greenhouse.manage;

import android.content.ClipData;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.ViewPagerAdapter;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.repositories.DeviceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.util.List;

import stubs.server.ApiServer;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.manage.ManageHome.*;
import static org.junit.Assert.assertEquals;

/** Drawer "Manage Home", Organize tab: a device dragged from one room's list onto another room's. */
@RunWith(RobolectricTestRunner.class)
public class OrganizeTest {

    /** Organize: Kitchen on the left, Porch on the right; the switch is dragged across. */
    @Test
    public void moveDeviceToAnotherRoom() throws Exception {
        HomeActivity home = signIn();
        View container = drawer(home, R.id.nav_manage_home);
        ((TabLayout) container.findViewById(R.id.tabs)).getTabAt(2).select();
        ViewPager pager = (ViewPager) container.findViewById(R.id.manage_home_view_pager);
        frames(pager);
        View organize = ((ViewPagerAdapter) pager.getAdapter()).getItem(2).getView();
        ListView from = (ListView) organize.findViewById(R.id.listViewFrom);
        ListView to = (ListView) organize.findViewById(R.id.listViewTo);
        pick(organize, R.id.sp_roomAndDevice, "Kitchen");
        // Kitchen holds the router and the switch.
        assertEquals(2, from.getAdapter().getCount());

        // With no target room picked, the drop is refused with a toast.
        drag(from, to, 0); // no target room yet
        assertEquals("Select room", toast());

        pick(organize, R.id.sp_room, "Porch");
        assertEquals(0, to.getAdapter().getCount());
        // The switch is found by its title rather than by row position.
        drag(from, to, device(from, "Kitchen switch"));
        waitForCalls("DeviceRoomUpdate", 1);
        assertEquals(1, from.getAdapter().getCount());
        assertEquals(1, to.getAdapter().getCount());
        Device moved = new DeviceRepository().getDevice(SWITCH_ID);
        assertEquals("Porch", moved.getRoom().getName());
        // The Porch has id 3 in the seeded rooms.
        assertEquals(3, serverRow("Device", moved.getId()).getInt("Room"));

        // Source and target are both Kitchen now, so nothing moves and no second DeviceRoomUpdate
        // is sent.
        pick(organize, R.id.sp_room, "Kitchen"); // a drop into its own room is ignored
        drag(from, to, 0);
        idle();
        assertEquals(1, from.getAdapter().getCount());
        assertEquals(1, ApiServer.calls().stream().filter("DeviceRoomUpdate"::equals).count());
    }

    private static void pick(View organize, int spinnerId, String name) {
        Spinner spinner = (Spinner) organize.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((CustomSpinnerObject) spinner.getItemAtPosition(i)).getText().equals(name)) spinner.setSelection(i);
        }
        // Let the lists refill after the selection changes.
        frames(organize);
    }

    /**
     * Long press on a row of the left list (the drag starts), then what the system sends as the finger moves
     * onto the right list and lifts: drag started to both lists, locations over the left then the right list,
     * the drop there, drag ended to both.
     */
    private static void drag(ListView from, ListView to, int position) {
        frames(from);
        // The long press starts the drag; its clip data is read back from the window manager
        // shadow.
        from.getChildAt(position).performLongClick();
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        for (ListView list : List.of(from, to)) list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, null, false));
        from.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, null, false));
        to.dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, null, false));
        // Only the drop carries the clip. Its result goes into DRAG_ENDED, as the system would
        // send it.
        boolean dropped = to.dispatchDragEvent(event(DragEvent.ACTION_DROP, clip, false));
        for (ListView list : List.of(from, to)) list.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, null, dropped));
        // Let the lists redraw after the move.
        frames(from);
    }

    private static int device(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Device) list.getAdapter().getItem(i)).getDeviceTitle().equals(title)) return i;
        }
        throw new AssertionError("no device " + title);
    }

    private static DragEvent event(int action, ClipData clip, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setClipData(clip).setResult(result).build();
    }
}
