// Stands in for the SIP/XMPP SDK: analytics event posting. There is no analytics server: posted events stay in the cache.
package com.rendator.sdk;

import com.rendator.sdk.handler.CpBIEventsHandler;
import com.rendator.sdk.pb.Bievents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CpBIEventsApi {
    private final List<CpBIEventsHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Bievents.BIEventsSettings> mSettings = new ConcurrentHashMap<>();
    private final Map<Integer, List<Bievents.BIEventBody>> mCache = new ConcurrentHashMap<>();

    private CpBIEventsApi() {
    }

    public static CpBIEventsApi get(SipPhone phone) {
        return phone.api(CpBIEventsApi.class, CpBIEventsApi::new);
    }

    public void addHandler(CpBIEventsHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public int Create() {
        int handle = SipPhone.newHandle();
        mCache.put(handle, new ArrayList<>());
        return handle;
    }

    public void ConfigureSettings(int handle, Bievents.BIEventsSettings settings) {
        mSettings.put(handle, settings);
    }

    public void Enable(int handle) {
    }

    public void Disable(int handle) {
    }

    public void PurgeCache(int handle) {
        List<Bievents.BIEventBody> cache = mCache.get(handle);
        if (cache != null) {
            cache.clear();
        }
    }

    public void PostEvent(int handle, Bievents.BIEventHeader header, Bievents.BIEventBody body) {
        List<Bievents.BIEventBody> cache = mCache.get(handle);
        if (cache != null) {
            cache.add(body);
        }
    }

    public void Destroy(int handle) {
        mCache.remove(handle);
        mSettings.remove(handle);
    }
}
