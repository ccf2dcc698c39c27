// Stands in for the SIP/XMPP SDK: CpCloudConnectorApi.
package com.rendator.sdk;

public class CpCloudConnectorApi {
}
