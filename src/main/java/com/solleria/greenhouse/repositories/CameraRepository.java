/*
 * Thin wrapper over the stored CameraConfig rows, where getCameraConfig treats the first row as
 * the current config.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.database.CameraConfig;

import java.util.List;

public class CameraRepository {
    public CameraRepository() {

    }

    public CameraConfig getCameraConfig() {
        List<CameraConfig> userList = this.getAllCameraConfigs();

        // An empty table gives a new, unsaved config, not null.
        return userList.size() == 0 ? new CameraConfig() : userList.get(0);
    }

    public List<CameraConfig> getAllCameraConfigs() {
        return CameraConfig.listAll(CameraConfig.class);
    }

    public void saveCameraConfig(CameraConfig cameraConfig) {
        cameraConfig.save();
    }

    public void deleteAllCameraConfig() {
        CameraConfig.deleteAll(CameraConfig.class);
    }

    public void deleteCameraConfig(CameraConfig cameraConfig) {
        cameraConfig.delete();
    }

}
