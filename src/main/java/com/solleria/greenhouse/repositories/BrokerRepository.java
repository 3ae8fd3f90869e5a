/*
 * Reads and writes the router record and the web broker records through the ORM's static entity
 * methods, and takes the first row found as the current one. Lookups for the default home use the
 * home held by LoggedInUser.userHomeLink, so that link must be set before those calls. The router
 * getters return an unsaved, empty RouterInfo when no row matches. getWebBrokerInfo instead
 * creates and saves a default row. insertWebBrokerInfo deletes every broker row first, so exactly
 * one row exists after it.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.entities.database.WebBrokerInfo;

import java.util.List;
import java.util.UUID;

public class BrokerRepository {
    public BrokerRepository() {

    }

    public RouterInfo getRouterInfo() {
        List<RouterInfo> userList = RouterInfo.listAll(RouterInfo.class);

        // An empty table yields a new, unsaved RouterInfo rather than null, so callers need no
        // null check but must not assume the object is stored.
        return userList.size() == 0 ? new RouterInfo() : userList.get(0);
    }

    public void setRouterInfo(RouterInfo deviceInfo) {
        deviceInfo.save();
    }

    public int getRouterIdOfDefaultHome() {
        // -1 is the result when the default home has no router row.
        int deviceId = -1;
        // Filters on the home column using the default home's id as text; if several rows match,
        // only the first is used.
        List<RouterInfo> routerInfoArray = RouterInfo.find(RouterInfo.class, "home = ?", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
        if(routerInfoArray.size() > 0) {
            CustomLog.print("router firmware " + routerInfoArray.get(0).toString());
            deviceId = routerInfoArray.get(0).getDeviceId();
        }
        return deviceId;
    }

    public RouterInfo getRouterInfoOfDefaultHome() {
        List<RouterInfo> routerInfoArray = RouterInfo.find(RouterInfo.class, "home = ?", String.valueOf(LoggedInUser.userHomeLink.getHome().getId()));
        if(routerInfoArray.size() > 0) {
            return routerInfoArray.get(0);
        }
        // An unsaved placeholder is returned instead of null when the default home has no router.
        return new RouterInfo();
    }

    public RouterInfo updateLocalBrokerIp(String ip) {
        // Works on the first router row whatever its home; on an empty table the save below
        // inserts a new row that holds only this IP.
        RouterInfo ri = getRouterInfo();
        ri.setLocalBrokerIp(ip);
        ri.save();
        return ri;
    }

    public void deleteRouterInfo(int deviceId) {
        RouterInfo.deleteAll(RouterInfo.class, "device_id = ?", String.valueOf(deviceId));
    }

    public WebBrokerInfo insertWebBrokerInfo() {
        // Clearing the table first leaves this new row as the only web broker record.
        deleteAllWebBrokerInfo();
        WebBrokerInfo wb = new WebBrokerInfo();
        wb.setBrokerIp("broker.host.example");
        wb.setBrokerPort(1883);
        wb.setBrokerUsername("broker_user");
        wb.setBrokerPassword("BROKER_PASSWORD_PLACEHOLDER");
        wb.setSslCertificatePassword("SSL_CERT_PASSWORD_PLACEHOLDER");
        // The new record starts unsynced, so any sync step sees it as pending.
        wb.setIsSynced(false);

        wb.save();
        return wb;
    }

    public boolean isWebBrokerInfoAvailable(String ip) {
        List<WebBrokerInfo> routerInfoArray = WebBrokerInfo.find(WebBrokerInfo.class, "broker_ip = ?", String.valueOf(ip));
        boolean dataAvailable = false;
        // The result is true only if at least one row has this broker IP and every such row has a
        // non-empty username and password; no rows gives false, and the first row with a null or
        // empty credential returns false at once.
        if (routerInfoArray.size() > 0) {
            dataAvailable = true;
            for (WebBrokerInfo data: routerInfoArray) {
                if(data.getBrokerUsername() == null || data.getBrokerPassword() == null
                        || data.getBrokerUsername().equalsIgnoreCase("")  || data.getBrokerPassword().equalsIgnoreCase("") )
                    return false;
            }
        }
        return dataAvailable;
    }

    public WebBrokerInfo getWebBrokerInfo() {
        List<WebBrokerInfo> userList = WebBrokerInfo.listAll(WebBrokerInfo.class);
        // With no rows, a default record is inserted and returned, so this always hands back a
        // stored object.
        if (userList.size() == 0)
            return insertWebBrokerInfo();
        else
            return userList.get(0);
    }

    public void saveWebBrokerInfo(WebBrokerInfo webBroker) {
        webBroker.save();
    }

    public void insertLocalBrokerInfo() {
        RouterInfo brokerInfo = getRouterInfo();
        // A null id means getRouterInfo found no stored row, so the defaults below are written
        // only then and an existing router record is never overwritten.
        if (brokerInfo.getId() == null) {
            brokerInfo.setLocalBrokerIp("192.168.11.150");
            brokerInfo.setLocalBrokerPort(18830);
            brokerInfo.setLocalBrokerUserName("broker_user");
            brokerInfo.setLocalBrokerPassword("BROKER_PASSWORD_PLACEHOLDER");
            // The home is linked by id 1 alone; this Home object is not saved here.
            Home homeObjet = new Home();
            homeObjet.setId(1L);
            brokerInfo.setHome(homeObjet);
            brokerInfo.setRouterSsid("OpenWrtapl128");
            brokerInfo.setRouterPassword("ROUTER_PASSWORD_PLACEHOLDER");
            // A random UUID string fills the MAC address field.
            String macAddress = UUID.randomUUID().toString();
            brokerInfo.setRouterMacAddress(macAddress);
            brokerInfo.save();
        }
    }

    public void deleteAllRouterInfo() {
        RouterInfo.deleteAll(RouterInfo.class);
    }

    public void deleteAllWebBrokerInfo() {
        WebBrokerInfo.deleteAll(WebBrokerInfo.class);
    }

    public void updateRouterInfo(RouterInfo routerInfo) {
        routerInfo.save();
    }

    public void deleteAllWebBrokerInfoExceptOne(String webBrokerHostName) {
        List<WebBrokerInfo> webBrokerInfoList = WebBrokerInfo.listAll(WebBrokerInfo.class);

        for (WebBrokerInfo webBrokerInfo : webBrokerInfoList) {
            // Case-insensitive match; every row whose broker IP equals the given host is kept, and
            // each row must have a non-null broker IP for this call to complete.
            if(!webBrokerInfo.getBrokerIp().equalsIgnoreCase(webBrokerHostName)) {
                webBrokerInfo.delete();
            }
        }
    }

}
