package com.lanvino.common.observers;

/**
 * Knows how to carry on after permission result
 */
public interface IPermissionObserver {
    /**
     * It decides what to do after getting permission
     * @param permissionsStatuses permission and status
     * @param permissionRequestCode ID to know where the request has been started
     * @param entityKey, e.g. contact, meeting etc.
     */
    void onPermissionRequest(String permissionsStatuses, int permissionRequestCode, String entityKey);
}
