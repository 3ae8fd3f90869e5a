package com.solleria.greenhouse.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.csr.mesh.MeshService;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.Session;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.database.UsageData;
import com.solleria.greenhouse.mesh.BridgeConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import stubs.mesh.SimulatedMesh;
import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

// DATA's scratch probe; to be deleted.
@RunWith(RobolectricTestRunner.class)
public class DataProbeTest {
    @Test
    public void probe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MeshService service = org.robolectric.Robolectric.setupService(MeshService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new android.content.ComponentName(RuntimeEnvironment.getApplication(), MeshService.class), service.onBind(null));
        SimulatedMesh.clear();
        SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "01", UUID.randomUUID(), "A4:0B:00:1F:22:9C").onNetwork(DataHome.SWITCH_ID, DataHome.PASS_PHRASE);
        HomeActivity home = DataHome.signIn();
        System.out.println("PROBE pref=" + com.solleria.greenhouse.commonvalues.CommonTask.getMeshSharedPrefValue(home) + " conn=" + com.solleria.greenhouse.mesh.MeshObjectInstances.mServiceConnection + " svc=" + com.solleria.greenhouse.mesh.MeshObjectInstances.mService + " bound=" + shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
        System.out.println("PROBE service=" + MeshService.current() + " callbacks=" + shadowOf(adapter).getLeScanCallbacks());
        BluetoothDevice bridge = ShadowBluetoothDevice.newInstance(sw.getMac());
        shadowOf(bridge).setName("SMSW6G");
        shadowOf(bridge).setType(BluetoothDevice.DEVICE_TYPE_LE);
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) cb.onLeScan(bridge, -40, SimulatedMesh.bridgeAdvert());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        System.out.println("PROBE bridge=" + BridgeConnector.isBridgeConnected);
        // lamp on for 90 minutes
        sw.receive(new byte[]{(byte) ((1 << 3) | 1), 1, 1, 1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, (byte) 0xFF});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        System.out.println("PROBE lamp on=" + sw.isOn(1) + " now=" + System.currentTimeMillis());
        DataHome.drawer(home, R.id.nav_usage_report);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipe_container_usage_report);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(50); }
        System.out.println("PROBE usage=" + UsageData.listAll(UsageData.class));
        System.out.println("PROBE total=" + ((TextView) home.findViewById(R.id.usage_report_total_usage)).getText()
            + " bill=" + ((TextView) home.findViewById(R.id.usage_report_total_bill)).getText()
            + " rows=" + ((RecyclerView) home.findViewById(R.id.usage_data_recyclerView)).getAdapter());
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.usage_data_recyclerView);
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1500);
        for (int level = 0; level < 3; level++) {
            android.view.View row = rv.getChildAt(0);
            System.out.println("PROBE rv children=" + rv.getChildCount() + " title=" + ((TextView) home.findViewById(R.id.usage_report_type_tv)).getText()
                + " row=" + ((TextView) row.findViewById(R.id.usage_element_title)).getText() + " kw=" + ((TextView) row.findViewById(R.id.usage_element_kw)).getText()
                + " cost=" + ((TextView) row.findViewById(R.id.usage_element_cost)).getText() + " ch=" + ((TextView) row.findViewById(R.id.usage_element_channel_title)).getText());
            if (level < 2) row.findViewById(R.id.usage_element_title).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            rv.measure(0, 0); rv.layout(0, 0, 1080, 1500);
        }
        rv.getChildAt(0).findViewById(R.id.usage_element_history).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) home.findViewById(R.id.UsageHistoryChartViewPager);
        System.out.println("PROBE pager=" + vp + " count=" + (vp == null ? -1 : vp.getAdapter().getCount()));
        com.github.mikephil.charting.charts.BarChart chart = (com.github.mikephil.charting.charts.BarChart) vp.findViewById(R.id.usageHistoryBarChart);
        System.out.println("PROBE chart data=" + chart.getData() + " x=" + chart.getData().getXVals() + " sets=" + chart.getData().getDataSets().get(0).getEntries()
            + " range=" + ((TextView) vp.findViewById(R.id.usageHistoryRangeBarValuesTextView)).getText()
            + " total=" + ((TextView) vp.findViewById(R.id.usage_report_total_usage)).getText());
        System.out.println("PROBE calls=" + ApiServer.calls());
        System.out.println("PROBE calls=" + ApiServer.calls());
    }
}
