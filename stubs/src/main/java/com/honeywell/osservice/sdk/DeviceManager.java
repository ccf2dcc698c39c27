// Stands in for the Honeywell OS service SDK (not served): there is no Honeywell OS service here, so create() reports an error and no manager is made.
package com.honeywell.osservice.sdk;

import android.content.Context;
import android.os.Bundle;

public final class DeviceManager {
    static final String NOT_AVAILABLE = "Honeywell OS service is not available on this device";

    private DeviceManager() {
    }

    /** Binds to the device's OS service; none runs here, so the listener is told so. */
    public static void create(Context context, CreateListener<DeviceManager> listener) {
        listener.onError(NOT_AVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public String getSerialNumber() throws HonOSException {
        throw new HonOSException(NOT_AVAILABLE);
    }

    /** Maps interface names to MAC addresses. */
    public Bundle getWifiMacAddress(Bundle options) throws HonOSException {
        throw new HonOSException(NOT_AVAILABLE);
    }
}
