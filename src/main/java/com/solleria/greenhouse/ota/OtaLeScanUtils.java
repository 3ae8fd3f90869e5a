package com.solleria.greenhouse.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.solleria.greenhouse.entities.BluetoothScanInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Classic LE scan helper. The result collections are static, so every instance and subclass shares
 * them.
 */
public class OtaLeScanUtils {

    protected BluetoothAdapter mBtAdapter = null;
    private final String mMeshDeviceUuid;
    protected Context context;

    /**
     * Created with the Looper of the thread that first uses this class. That thread needs a
     * Looper, and the timeouts run on it.
     */
    private static Handler mHandler = new Handler();
    //Scan results
    protected static ArrayList<BluetoothScanInfo> mScanResults = new ArrayList<BluetoothScanInfo>();
    protected static ArrayList<BluetoothDevice> mScanBluetoothDevices = new ArrayList<BluetoothDevice>();
    protected static HashSet<String> mScanAddreses = new HashSet<String>();

    protected BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan( final BluetoothDevice device, final int rssi, final byte[] scanRecord )
        {
            UUID[] filter = uuidFilter();
            List<UUID> scannedUUIDs = uuidsFromAdvert( scanRecord );
            boolean processAdvert = false;

            //If we have a UUID filter, check this is among the scanned UUIDs
            if ( (null != filter) && (filter.length != 0) )
            {
                for ( UUID uuid : filter )
                {
                    if ( scannedUUIDs.contains( uuid ) )
                    {
                        processAdvert = true;
                        break;
                    }
                }
            }
            else
            {
                processAdvert = true;
            }

            /*
             * Process the advert if we have no filter, or a filter that
             * matches the device's UUIDs
             */
            if ( processAdvert )
            {
                // Each address is recorded once per scan. Devices with no name are dropped
                // entirely.
                if ( !mScanAddreses.contains( device.getAddress() ) && (device.getName() != null) )
                {
                    UUID meshDeviceUuid = UUID.fromString( mMeshDeviceUuid );
                    // Marked as a mesh device when its advert lists mMeshDeviceUuid.
                    BluetoothScanInfo scanResult = new BluetoothScanInfo( device.getName(), device.getAddress(), rssi, (scannedUUIDs != null && scannedUUIDs.contains( meshDeviceUuid )) ? true : false );
                    mScanAddreses.add( device.getAddress() );
                    mScanResults.add( scanResult );
                    mScanBluetoothDevices.add(device);
                }
            }
        }
    };

    public OtaLeScanUtils(Context context){
        this.context = context;
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = btManager.getAdapter();
        mMeshDeviceUuid = "0000fef1-0000-1000-8000-00805f9b34fb";
    }

    /**
     * The device list is replaced rather than cleared, so a list taken before this call keeps the
     * old devices. The posted timeout must call stopLeScan to end the scan.
     */
    protected void startLeScan(Runnable scanTimeout, long mScanPeriodMillis) {
        mScanBluetoothDevices = new ArrayList<>();
        mHandler.postDelayed(scanTimeout, mScanPeriodMillis);
        clearScanResults();
        mBtAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Removing the pending timeout stops it firing after a manual stop.
     */
    protected void stopLeScan(Runnable scanTimeout){
        mHandler.removeCallbacks(scanTimeout);
        mBtAdapter.stopLeScan(mLeScanCallback);
    }

    private void clearScanResults()
    {
        mScanResults.clear();
        mScanAddreses.clear();
    }

    /**
     * Null means no filter, so every named advert is accepted. Subclasses override this to
     * restrict by service UUID.
     */
    protected UUID[] uuidFilter()
    {
        return null;
    }

    /**
     * Parses advertising data as a run of [length][type][data] elements, where length counts the
     * type byte plus the data. It returns a list even when nothing is found, and never null.
     */
    private List<UUID> uuidsFromAdvert( byte[] advData )
    {
        List<UUID> uuids = new ArrayList<UUID>();
        // The loop needs at least a length byte and a type byte left to read an element.
        int ptrToAdElement = 0;
        int length = 0;
        byte adType = 0;

        /* Check we have data to process */
        while ( ptrToAdElement < advData.length - 1 )
        {
            /* Length of the Element */
            length = advData[(ptrToAdElement + 0)] & 0xff;

            /*
             * Prevent processing of zero-ed data - 0 length is not
             * valid. This is not a valid BLE advert, so there is no
             * further advert data to process.
             */
            if ( 0 == length )
            {
                break;
            }

            /* Seriously malformed advert data - clear out any data found */
            if ( length > (advData.length - ptrToAdElement - 1) )
            {
                uuids.clear();
                break;
            }

            /* Type of the Element */
            adType = advData[(ptrToAdElement + 1)];

            switch ( adType )
            {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    /* Process each UUID that is found */
                    for ( int i = length; i > 2; i -= 2 )
                    {
                        // Each 16-bit UUID is two little-endian bytes after the type byte. Length
                        // 5 holds two UUIDs, read at ptr+2 and ptr+4. Bytes 0x0d 0x18 give
                        // "0000180d-0000-1000-8000-00805f9b34fb".
                        int offset = (ptrToAdElement + 2) + (length - i);
                        int uuid16 = (advData[offset]) & 0xff;
                        uuid16 |= ((advData[offset + 1]) & 0xff) << 8;

                        /* 16-bit UUIDs are filled out as per spec */
                        uuids.add( UUID.fromString( String.format( "%08x-0000-1000-8000-00805f9b34fb", uuid16 ) ) );
                    }
                    break;

                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                    /* Process each UUID that is found */
                    for ( int i = length; i > 16; i -= 16 )
                    {
                        // Each 128-bit UUID is 16 little-endian bytes, so byte 15 is the most
                        // significant. Length 17 holds exactly one.
                        int offset = (ptrToAdElement + 2) + (length - i);
                        long msb = ((long) (advData[offset + 15]) & 0xff) << 56;
                        msb |= ((long) (advData[offset + 14]) & 0xff) << 48;
                        msb |= ((long) (advData[offset + 13]) & 0xff) << 40;
                        msb |= ((long) (advData[offset + 12]) & 0xff) << 32;
                        msb |= ((long) (advData[offset + 11]) & 0xff) << 24;
                        msb |= ((long) (advData[offset + 10]) & 0xff) << 16;
                        msb |= ((long) (advData[offset + 9]) & 0xff) << 8;
                        msb |= ((long) (advData[offset + 8]) & 0xff) << 0;
                        long lsb = ((long) (advData[offset + 7]) & 0xff) << 56;
                        lsb |= ((long) (advData[offset + 6]) & 0xff) << 48;
                        lsb |= ((long) (advData[offset + 5]) & 0xff) << 40;
                        lsb |= ((long) (advData[offset + 4]) & 0xff) << 32;
                        lsb |= ((long) (advData[offset + 3]) & 0xff) << 24;
                        lsb |= ((long) (advData[offset + 2]) & 0xff) << 16;
                        lsb |= ((long) (advData[offset + 1]) & 0xff) << 8;
                        lsb |= ((long) (advData[offset]) & 0xff) << 0;

                        uuids.add( new UUID( msb, lsb ) );
                    }
                    break;
                default:
                    break;
            }

            /*
             * Advance in the byte array by length of the Element +
             * length byte.
             */
            ptrToAdElement += length + 1;
        }

        return uuids;
    }
}
