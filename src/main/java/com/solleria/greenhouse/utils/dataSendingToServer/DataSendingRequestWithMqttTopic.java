package com.solleria.greenhouse.utils.dataSendingToServer;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;

/**
 * In a home with a router whose MQTT link is up, publishes the envelope on
 * sh/configuration/<routerMac>/<api name> (as ConfigurationProcess is published), and the
 * publish result goes to the request's response actions; otherwise, and for a Get request, whose
 * reply carries data, sends it over HTTP.
 * The api name is the last path segment of the URL given as topic tail.
 */
public class DataSendingRequestWithMqttTopic extends DataSendingRequest {
    private String topicTail;

    public DataSendingRequestWithMqttTopic(VolleyApiRequest volleyApiRequest, String content, String topicTail) {
        super(volleyApiRequest, content);
        this.topicTail = topicTail;
    }

    @Override
    public void sendToServer() {
        ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
        // Any missing piece falls back to HTTP. Get requests always use HTTP because their reply
        // carries data.
        if (ConnectivityManager.isMqttConnected && LoggedInUser.isDefaultRouterExist
                && connectivityManager != null && connectivityManager.routerInfo != null
                && !getApiName().startsWith("Get")) {
            String topic = CommonTask.TOPIC_CONFIGURATION + connectivityManager.routerInfo.getRouterMacAddress()
                    + "/" + getApiName();
            CustomLog.print("data sending over mqtt " + topic);
            // The publish result goes to the same response actions and request id as the HTTP
            // path, so callers handle both the same way.
            connectivityManager.publish(topic, content, volleyApiRequest.getVolleyResponseActions(),
                    volleyApiRequest.getRequestId());
        } else {
            super.sendToServer();
        }
    }

    /**
     * Trailing slashes are ignored: "a/b/SaveCamera//" gives "SaveCamera". A tail with no slash is
     * returned whole, and one made only of slashes gives "".
     */
    private String getApiName() {
        String tail = topicTail;
        while (tail.endsWith("/")) {
            tail = tail.substring(0, tail.length() - 1);
        }
        return tail.substring(tail.lastIndexOf('/') + 1);
    }
}
