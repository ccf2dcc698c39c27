// Stands in for the SIP/XMPP SDK: the cloud connector. There is no cloud: connecting gets no answer and no service phone exists.
package com.rendator.sdk;

import com.rendator.sdk.handler.CloudConnectorHandler;

public class CpCloudConnectorApi {
    private CpCloudConnectorApi() {
    }

    public static CpCloudConnectorApi get(SipPhone phone) {
        return phone.api(CpCloudConnectorApi.class, CpCloudConnectorApi::new);
    }

    public void addHandler(CloudConnectorHandler handler) {
    }

    public void removeHandler(CloudConnectorHandler handler) {
    }

    public int CreateCloudConnector() {
        return SipPhone.newHandle();
    }

    public void DestroyCloudConnector(int connector) {
    }

    public void SetConnectionSettings(int connector, String username, String password, String regionCode, String authServiceUrl, String orchServiceUrl) {
    }

    /** Asks the cloud to create a user; there is no cloud, so no add-user response comes. */
    public void AddUser(int connector, String username, String password, String addUserUrl, String authServerPublicKey) {
    }

    public void RequestService(int connector, String regionCode, String serviceId) {
    }

    public void ConnectToServices(int connector) {
    }

    public void DisconnectService(int connector, String regionCode, String serviceId) {
    }

    /** The phone serving serviceId in the cloud: none, as there is no cloud. */
    public SipPhone GetPhoneForService(int connector, String regionCode, String serviceId) {
        return null;
    }
}
