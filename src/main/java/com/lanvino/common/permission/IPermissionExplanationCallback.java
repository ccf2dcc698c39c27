package com.lanvino.common.permission;

/**
 * Told when the user closes the dialog that explains why a permission is needed without going on
 * to the permission request.
 */
public interface IPermissionExplanationCallback {
    void explanationDialogCancelled(int requestCode);
}
