// Stands in for the SIP/XMPP SDK: push-to-talk services. PTT runs over a network there is not: services and sessions are kept, nothing is heard.
package com.rendator.sdk;

import com.rendator.sdk.handler.CpPushToTalkHandler;
import com.rendator.sdk.pb.PushToTalk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CpPushToTalkApi {
    private final List<CpPushToTalkHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, PushToTalk.PushToTalkServiceSettings> mServices = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> mChannels = new ConcurrentHashMap<>();
    private int mAudioDeviceCloseDelayMs;

    private CpPushToTalkApi() {
    }

    public static CpPushToTalkApi get(SipPhone phone) {
        return phone.api(CpPushToTalkApi.class, CpPushToTalkApi::new);
    }

    public void addHandler(CpPushToTalkHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public int createPttService() {
        int service = SipPhone.newHandle();
        mServices.put(service, new PushToTalk.PushToTalkServiceSettings());
        return service;
    }

    public void configureService(int service, PushToTalk.PushToTalkServiceSettings settings) {
        mServices.put(service, settings);
    }

    public void setChannelSubscriptions(int service, List<String> channels) {
        mChannels.put(service, new ArrayList<>(channels));
    }

    public void startService(int service) {
    }

    public void shutdownService(int service) {
        mServices.remove(service);
        mChannels.remove(service);
    }

    public void setAudioDeviceCloseDelay(int millis) {
        mAudioDeviceCloseDelayMs = millis;
    }

    /** A new session of the service; handle 0 when the service does not exist. */
    public CpPushToTalk createPttSession(int service) {
        return new CpPushToTalk(mServices.containsKey(service) ? SipPhone.newHandle() : 0);
    }

    public void queryEndpointList(int service) {
    }
}
