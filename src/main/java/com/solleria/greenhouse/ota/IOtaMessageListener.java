/*
 * Callbacks for an over-the-air update session. Implementers receive string values for the
 * address, versions and roots, and the OTA state as State.OtaState. Connection, bond state and
 * messages arrive as ints, progress as bytes sent against the total size and storage unit, and raw
 * block data as bytes.
 */
package com.solleria.greenhouse.ota;

public interface IOtaMessageListener
{
    void onBtAddressUpdate( String address );
    void onSoftwareVersionUpdate( String version );
    void onApplicationVersionUpdate( String version );
    void onBootloaderVersionUpdate( String version );
    void onIdentityRootUpdate( String identityRoot );
    void onEncryptionRootUpdate( String encryptionRoot );
    void onOtaStateUpdate( State.OtaState otaState );
    void onConnectionStateUpdate( int connectionState );
    void onOtaTransferControlStatus( short otaTransferControlStatus );
    void onCsrOtaVersionUpdate( String csrOtaVersion );


    void onOtaProgressUpdate( int noOfBytesSent, int totalSize, int currentStorageUnit );
    void onOtauEnabled(boolean otauEnabled );
    void onOtaMessageUpdate( int message );
    void onOtauStarted();

    void onCsBlockData(byte[] data);
    void onCrystalTrimUpdate(int crystalTrim);
    void onBondStateUpdate(int bondState);

}
