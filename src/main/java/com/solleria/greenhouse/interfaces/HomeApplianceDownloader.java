/*
 * Callback that delivers a HomeApplianceInfo once its download is done.
 */
package com.solleria.greenhouse.interfaces;

import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceInfo;

public interface HomeApplianceDownloader {

    void homeApplianceDownloaded(HomeApplianceInfo applianceInfo);

}
