/*
 * Enumerates three access-control choices: allow always, deny always, or request access
 * permission.
 */
package com.lanvino.common.briaapi.security;

public enum ApiAccessControl {
    AllowAlways,
    DenyAlways,
    RequestAccessPermission
}
