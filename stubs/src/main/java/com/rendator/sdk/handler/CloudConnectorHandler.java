// Stands in for the SIP/XMPP SDK: listener for CpCloudConnectorApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.CpCloudConnectorApi;
import com.rendator.sdk.pb.CloudConnector;

public abstract class CloudConnectorHandler {
    public void onAddUserResponse(CpCloudConnectorApi sender, CloudConnector.OnAddUserResponse event) { }
    public void onServiceConnectionStatusChanged(CpCloudConnectorApi sender, CloudConnector.OnServiceConnectionStatusChanged event) { }

    public static class CloudConnectorHandlerAdapter extends CloudConnectorHandler {
    }
}
