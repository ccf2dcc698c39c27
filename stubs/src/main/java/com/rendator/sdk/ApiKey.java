// Stands in for the SIP/XMPP SDK: key of a per-object API instance (one API class, one account or phone).
package com.rendator.sdk;

import java.util.Objects;

final class ApiKey {
    private final Class<?> mApi;
    private final Object mOwner;

    ApiKey(Class<?> api, Object owner) {
        mApi = api;
        mOwner = owner;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApiKey && ((ApiKey) o).mApi == mApi && ((ApiKey) o).mOwner == mOwner;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mApi, System.identityHashCode(mOwner));
    }
}
