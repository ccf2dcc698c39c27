// Stands in for the SIP/XMPP SDK: collaboration conference commands, with the conference server held here in memory.
// A test opens a conference (openConference: subscription code, title, PIN) and raises other participants joining
// and leaving (raiseParticipantJoined/Left); connection info, subscribe (PIN checked), the conference list, details,
// config (its participant PIN), mute, lock and unsubscribe are answered from that state; the user joins the participants when the call to the bridge connects
// (SipConversation); other commands get no answer.
package com.rendator.sdk;

import com.rendator.sdk.handler.HandlerRegistration;
import com.rendator.sdk.handler.SipVccsConferenceHandler;
import com.rendator.sdk.pb.VccsConference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SipVccsConferenceApi {
    private final HandlerList<SipVccsConferenceHandler> mHandlers = new HandlerList<>();
    private final AtomicInteger mNextRequest = new AtomicInteger(1);

    private final SipPhone mPhone;

    /** A conference on the server: its participants by number; one subscriber (this program). */
    private static final class Conference {
        final int id = SipPhone.newHandle();
        final String title;
        final String pin;
        final Map<Integer, VccsConference.ParticipantStatus> participants = new java.util.LinkedHashMap<>();
        boolean participantLocked;
        SipVccsConferenceApi subscriber;
        int subscriberAccount;
        int self;
        VccsConference.ParticipantStatus selfStatus;

        Conference(String title, String pin) {
            this.title = title;
            this.pin = pin;
        }
    }

    private static final Map<String, Conference> sConferences = new ConcurrentHashMap<>();

    private SipVccsConferenceApi(SipPhone phone) {
        mPhone = phone;
    }

    public static SipVccsConferenceApi get(SipPhone phone) {
        return phone.api(SipVccsConferenceApi.class, () -> new SipVccsConferenceApi(phone));
    }

    /** Opens a conference on the server under its subscription code; an empty PIN needs none (for tests). */
    public static void openConference(String subscriptionCode, String title, String pin) {
        sConferences.put(subscriptionCode, new Conference(title, pin));
    }

    /** Another participant joins the conference by its bridge call (for tests). */
    public static void raiseParticipantJoined(String subscriptionCode, String name) {
        Conference c = sConferences.get(subscriptionCode);
        synchronized (c) {
            VccsConference.ParticipantStatus p = participant(SipPhone.newHandle(), name);
            c.participants.put(p.getParticipantNumber(), p);
            sendParticipants(c, p, 0);
        }
    }

    /** The subscribed user's call reaches the conference's bridge (sip:code@host): the user joins as a participant. */
    static void bridgeCallConnected(String bridgeAddress) {
        String code = bridgeAddress.replaceFirst("^sips?:", "").replaceFirst("@.*$", "");
        Conference c = sConferences.get(code);
        if (c == null) {
            return;
        }
        synchronized (c) {
            if (c.subscriber != null && c.selfStatus != null) {
                c.participants.put(c.self, c.selfStatus);
                sendParticipants(c, c.selfStatus, 0);
            }
        }
    }

    /** A participant hangs up the bridge call and leaves the conference (for tests). */
    public static void raiseParticipantLeft(String subscriptionCode, String name) {
        Conference c = sConferences.get(subscriptionCode);
        synchronized (c) {
            for (VccsConference.ParticipantStatus p : new ArrayList<>(c.participants.values())) {
                if (name.equals(p.getName())) {
                    c.participants.remove(p.getParticipantNumber());
                    p.setCallStatus(1).setEndTime(System.currentTimeMillis());
                    sendParticipants(c, p, 2);
                }
            }
        }
    }

    private static VccsConference.ParticipantStatus participant(int number, String name) {
        return new VccsConference.ParticipantStatus().setParticipantNumber(number).setName(name).setDisplayName(name)
                .setParticipantType(1).setCallStatus(0).setStartTime(System.currentTimeMillis());
    }

    // Tells the subscriber the conference's participants, the changed one last with its change type.
    private static void sendParticipants(Conference c, VccsConference.ParticipantStatus changed, int changeType) {
        SipVccsConferenceApi api = c.subscriber;
        if (api == null) {
            return;
        }
        VccsConference.ParticipantListUpdatedEvent list = new VccsConference.ParticipantListUpdatedEvent();
        for (VccsConference.ParticipantStatus p : c.participants.values()) {
            if (p != changed) {
                list.addParticipantListUpdatedEvent(new VccsConference.ParticipantListChange().setParticipantStatus(p));
            }
        }
        list.addParticipantListUpdatedEvent(new VccsConference.ParticipantListChange().setChangeType(changeType).setParticipantStatus(changed));
        VccsConference.OnParticipantListUpdated event = new VccsConference.OnParticipantListUpdated().setParticipantListUpdatedEvent(list);
        api.answer(() -> api.mHandlers.each(h -> h.onParticipantListUpdated(api, event)));
    }

    // The server's answer comes back after a network round trip (300 ms of the main looper's clock).
    private void answer(Runnable event) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> mPhone.post(event), 300);
    }

    private Conference byId(int conferenceId) {
        for (Conference c : sConferences.values()) {
            if (c.id == conferenceId) {
                return c;
            }
        }
        return null;
    }

    // The details of the conferences as a conference list update.
    private VccsConference.OnConferenceListUpdated details(int accountId, Iterable<Conference> conferences) {
        VccsConference.ConferenceListUpdatedEvent list = new VccsConference.ConferenceListUpdatedEvent();
        for (Conference c : conferences) {
            list.addConferenceListChange(new VccsConference.ConferenceListChange().setConferenceDetails(new VccsConference.ConferenceDetails()
                    .setId(c.id).setTitle(c.title).setSocketParticipantNumber(c.self).setParticipantLocked(c.participantLocked)));
        }
        return new VccsConference.OnConferenceListUpdated().setVccsAccountHandle(accountId).setConferenceListUpdatedEvent(list);
    }

    public HandlerRegistration addHandler(int accountId, SipVccsConferenceHandler handler) {
        return mHandlers.add(handler);
    }

    public int subscribe(int accountId, String sipAor, int capabilities, String appId, String pinCode, String bridgeSip, String subscriptionCode, String sipAddress, int participantType, String locale) {
        Conference c = sConferences.get(subscriptionCode);
        if (c == null || !c.pin.isEmpty() && !c.pin.equals(pinCode)) {
            String reason = c == null ? "no such conference" : "invalid PIN";
            answer(() -> mHandlers.each(h -> h.onSubscribeFailure(this, new VccsConference.OnSubscribeFailure().setSubscribeFailureReason(reason))));
            return request();
        }
        synchronized (c) {
            // this user joins the conference as a participant
            c.subscriber = this;
            c.subscriberAccount = accountId;
            c.self = SipPhone.newHandle();
            String name = sipAor == null || sipAor.isEmpty() ? sipAddress : sipAor;
            c.selfStatus = participant(c.self, name).setSipAddress(sipAddress).setParticipantType(participantType);
        }
        VccsConference.OnSubscribe event = new VccsConference.OnSubscribe().setSubscribeEvent(new VccsConference.SubscribeEvent().setVccsConferenceHandle(c.id));
        answer(() -> mHandlers.each(h -> h.onSubscribe(this, event)));
        return request();
    }

    public int unsubscribe(int accountId, String bridgeNumber) {
        for (Conference c : sConferences.values()) {
            synchronized (c) {
                if (c.subscriber == this && c.subscriberAccount == accountId) {
                    c.participants.remove(c.self);
                    c.subscriber = null;
                }
            }
        }
        answer(() -> mHandlers.each(h -> h.onUnsubscribe(this, new VccsConference.OnUnsubscribe())));
        return request();
    }

    public int queryConferenceList(int accountId) {
        VccsConference.OnConferenceListUpdated event = details(accountId, sConferences.values());
        answer(() -> mHandlers.each(h -> h.onConferenceListUpdated(this, event)));
        return request();
    }

    public int queryConferenceDetails(int accountId, int conferenceId) {
        Conference c = byId(conferenceId);
        if (c != null) {
            VccsConference.OnConferenceListUpdated event = details(accountId, List.of(c));
            answer(() -> mHandlers.each(h -> h.onConferenceListUpdated(this, event)));
        }
        return request();
    }

    public int queryConferenceConfig(int accountId, int conferenceId) {
        Conference c = byId(conferenceId);
        if (c == null) {
            answer(() -> mHandlers.each(h -> h.onQueryConferenceConfigFailure(this,
                    new VccsConference.OnQueryConferenceConfigFailure().setOnQueryConferenceConfigFailureReason("no such conference"))));
        } else {
            VccsConference.OnQueryConferenceConfig event = new VccsConference.OnQueryConferenceConfig()
                    .setConferenceConfigEvent(new VccsConference.ConferenceConfigEvent().setParticipantPin(c.pin));
            answer(() -> mHandlers.each(h -> h.onQueryConferenceConfig(this, event)));
        }
        return request();
    }

    public int queryConferenceInvite(int accountId, int conferenceId) {
        return request();
    }

    public int queryXMPPAccountInfo(int accountId, int conferenceId, boolean guestMode) {
        return request();
    }

    public int getConferenceConnectionInfo(int accountId, String subscriptionCode) {
        Conference c = sConferences.get(subscriptionCode);
        if (c == null) {
            answer(() -> mHandlers.each(h -> h.onConferenceConnectionInfoFailure(this,
                    new VccsConference.OnConferenceConnectionInfoFailure().setOnConferenceConnectionInfoFailureReason("no such conference"))));
        } else {
            // the conference bridge, called over SIP once subscribed
            VccsConference.OnConferenceConnectionInfo event = new VccsConference.OnConferenceConnectionInfo().setVccsConferenceHandle(c.id)
                    .setConferenceConnectionInfoEvent(new VccsConference.ConferenceConnectionInfoEvent()
                            .setBridgeAddress("sip:" + subscriptionCode + "@localhost").setPinRequired(!c.pin.isEmpty()));
            answer(() -> mHandlers.each(h -> h.onConferenceConnectionInfo(this, event)));
        }
        return request();
    }

    public int setConferenceConfig(int accountId, int conferenceId, String participantPin, String moderatorPin, VccsConference.VideoLayout videoLayout, Integer frameRate, Boolean isModerated, Integer overrunMinutes, String dropBoxToken, Boolean sendSummaryEmail, Boolean recordAudioOnly, Boolean autoRecord) {
        return request();
    }

    public int KickParticipant(int accountId, int conferenceId, int participant) {
        return request();
    }

    public int muteParticipant(int accountId, int conferenceId, int participant, boolean mute) {
        Conference c = byId(conferenceId);
        if (c != null) {
            synchronized (c) {
                VccsConference.ParticipantStatus p = c.participants.get(participant);
                if (p != null) {
                    sendParticipants(c, p.setIsMuted(mute), 1);
                }
            }
        }
        return request();
    }

    public int setIsRecording(int accountId, int conferenceId, int participant, boolean record) {
        return request();
    }

    public int setScreenSharePresenter(int accountId, int conferenceId, int participant) {
        return request();
    }

    public int setVideoFloorParticipant(int accountId, int conferenceId, int participant) {
        return request();
    }

    public int setChimeStatus(int accountId, int conferenceId, boolean enabled) {
        return request();
    }

    public int setMuteLock(int accountId, int conferenceId, boolean lock) {
        return request();
    }

    public int setMuteOthers(int accountId, int conferenceId, boolean mute) {
        return request();
    }

    public int setNetworkRecording(int accountId, int conferenceId, boolean record) {
        return request();
    }

    public int setParticipantLock(int accountId, int conferenceId, boolean lock) {
        Conference c = byId(conferenceId);
        if (c != null) {
            c.participantLocked = lock;
            VccsConference.OnConferenceListUpdated event = details(accountId, List.of(c));
            answer(() -> mHandlers.each(h -> h.onConferenceListUpdated(this, event)));
        }
        return request();
    }

    public int setVideoLayout(int accountId, int conferenceId, VccsConference.VideoLayout layout) {
        return request();
    }

    public int setVideoResolution(int accountId, int conferenceId, int resolution) {
        return request();
    }

    private int request() {
        return mNextRequest.getAndIncrement();
    }
}
