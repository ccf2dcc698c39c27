// Stands in for the SIP/XMPP SDK: push-to-talk services. No network and no audio: a started service
// reports itself ready, keeps its channel subscriptions and its sessions, and hands a transmission that
// a test raises on a subscribed channel to the handlers as an incoming call.
package com.rendator.sdk;

import com.rendator.sdk.handler.CpPushToTalkHandler;
import com.rendator.sdk.pb.PushToTalk;
import com.rendator.sdk.pb.nano.Pushtotalk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class CpPushToTalkApi {
    /** Media inactivity interval the SDK uses when the settings give none (0). */
    private static final int DEFAULT_MEDIA_INACTIVITY_SECONDS = 3;
    private static final int STATUS_CONNECTING = 1, STATUS_READY = 7;

    private final SipPhone mPhone;
    private final List<CpPushToTalkHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, PushToTalk.PushToTalkServiceSettings> mServices = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> mChannels = new ConcurrentHashMap<>();
    private final List<CpPushToTalk> mSessions = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sdk-ptt-timer");
        t.setDaemon(true);
        return t;
    });
    private int mStartedService;

    private CpPushToTalkApi(SipPhone phone) {
        mPhone = phone;
    }

    public static CpPushToTalkApi get(SipPhone phone) {
        return phone.api(CpPushToTalkApi.class, () -> new CpPushToTalkApi(phone));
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

    /** The service connects and, with no server to wait for, is ready at once. */
    public void startService(int service) {
        if (!mServices.containsKey(service)) {
            return;
        }
        mStartedService = service;
        for (int status : new int[]{STATUS_CONNECTING, STATUS_READY}) {
            PushToTalk.PushToTalkEvents.PttServiceStatusChangedEvent event =
                    new PushToTalk.PushToTalkEvents.PttServiceStatusChangedEvent().setStatus(status).setServiceStatus(status);
            mPhone.post(() -> {
                if (mStartedService == service) {
                    for (CpPushToTalkHandler h : mHandlers) {
                        h.onPttServiceStatusChanged(this, event);
                    }
                }
            });
        }
    }

    public void shutdownService(int service) {
        mServices.remove(service);
        mChannels.remove(service);
        if (mStartedService == service) {
            mStartedService = 0;
        }
    }

    public void setAudioDeviceCloseDelay(int millis) {
    }

    /** A new session of the service; handle 0 when the service does not exist. */
    public CpPushToTalk createPttSession(int service) {
        return new CpPushToTalk(mServices.containsKey(service) ? SipPhone.newHandle() : 0, this, null, false);
    }

    public void queryEndpointList(int service) {
    }

    /**
     * The network's side (for tests): another endpoint starts transmitting on a channel. Each started
     * service subscribed to it gets an incoming call; returns that session, or null when none is.
     */
    public CpPushToTalk raiseIncomingTransmission(String channelId, String userName, String displayName) {
        List<String> channels = mChannels.get(mStartedService);
        if (channels == null || !channels.contains(channelId)) {
            return null;
        }
        // The floor goes to the remote talker: a local session on the channel that is not talking ends.
        for (CpPushToTalk session : mSessions) {
            if (channelId.equals(session.channel()) && session.state() != CpPushToTalk.TALKING) {
                session.end();
            }
        }
        Pushtotalk.PttIdentity caller = new Pushtotalk.PttIdentity();
        caller.userName = userName;
        caller.displayName = displayName;
        CpPushToTalk session = new CpPushToTalk(SipPhone.newHandle(), this, channelId, true);
        mSessions.add(session);
        session.offer(caller);
        return session;
    }

    /** The network's side (for tests): the remote talker of an incoming session stops. */
    public void endIncomingTransmission(CpPushToTalk session) {
        session.remoteEnded();
    }

    void sessionStarted(CpPushToTalk session) {
        mSessions.add(session);
    }

    void sessionEnded(CpPushToTalk session) {
        mSessions.remove(session);
    }

    void report(Consumer<CpPushToTalkHandler> event) {
        mPhone.post(() -> {
            for (CpPushToTalkHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }

    ScheduledFuture<?> schedule(Runnable task, long millis) {
        return mTimer.schedule(task, millis, TimeUnit.MILLISECONDS);
    }

    long mediaInactivityMillis() {
        PushToTalk.PushToTalkServiceSettings settings = mServices.get(mStartedService);
        int seconds = settings == null ? 0 : settings.getMediaInactivityIntervalSeconds();
        return TimeUnit.SECONDS.toMillis(seconds > 0 ? seconds : DEFAULT_MEDIA_INACTIVITY_SECONDS);
    }
}
