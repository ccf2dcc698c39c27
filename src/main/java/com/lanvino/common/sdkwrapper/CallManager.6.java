package com.lanvino.common.sdkwrapper;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECodecType;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.ThreadExecutors;
import com.rendator.sdk.SipAudio;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipVideo;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Audio;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Video;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Gathers per-call media statistics from the SIP SDK, turns them into a text quality report, and
 * keeps a shared map from codec type to SDK payload type, filled from the audio and video codec
 * list events.
 */
public class CallManager implements IObservable<ICallManagerObserver>,
        SipAudioHandler, SipVideoHandler, ISettingsObserver {

    private final IAccounts mAccounts;

    /**
     * Created empty rather than null, so the channel counts can be read before any refresh. With
     * zero channels, getCallStatistics returns "".
     */
    private Conversation.ConversationStatistics conversationStatistics = new Conversation.ConversationStatistics();
    private Conversation.JitterBufferStatistics jitterBufferStatistics = new Conversation.JitterBufferStatistics();
    private String mLastAudioStatus = "";
    private CallData mLastCallData;

    private final MediaEncryption mMediaEncryption;

    private Map<ECodecType, Integer> sdkCodecMap = new HashMap<ECodecType, Integer>(10);
    private Settings settings;

    /**
     * Generates call quality report.
     * @param callId - conversationId of the call we want to report about.
     * @return String representation of report.
     */
    public String getCallStatistics(final int callId) {
        // A live conversation gives a running call time. Without one, the report falls back to
        // mLastCallData and measures from answer to disconnect.
        SipConversation aConversation = getConversation(callId);
        CallData call;
        
        if(aConversation != null)
            call = getCall(aConversation);
        else
            call = mLastCallData;
        
        // The report is empty when there is no call data, when the statistics hold no audio or
        // video channel, or when the call was never answered (answer timestamp 0).
        if(call == null || (conversationStatistics.getAudioChannelsCount() < 1
                && conversationStatistics.getVideoChannelsCount() < 1)
                || call.getCallAnswerTimestamp() == 0){
            return "";
        }

        final StringBuilder builder = new StringBuilder(400);

        // The elapsed milliseconds are stored as a GMT instant so that the hour, minute and second
        // fields read as a duration with no local offset. For example, 3725000 ms prints as
        // 01h:02m:05s. Durations of a day or more wrap around.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00"));
        if(aConversation != null)
            cal.setTimeInMillis(System.currentTimeMillis()-call.getCallAnswerTimestamp());
        else
            cal.setTimeInMillis(mLastCallData.getCallDisconnectTimestamp()-mLastCallData.getCallAnswerTimestamp());
        
        if(aConversation != null){
            builder.append(getString(R.string.tCSAudio)).append("\t");
            builder.append(settings.getBool(ESetting.ForceAudioTrackApi)?"AudioTrack ":"OpenSLES ");
            builder.append(settings.getBool(ESetting.EchoCancellation)
                        ? (BriaGraph.INSTANCE.getAndroidSoundInfo().isAcousticEchoCancelerAvailable() && !settings.getBool(ESetting.ForceSoftwareAEC)?"+ HW AEC":"+ SW AEC")
                        : "");
            builder.append(settings.getBool(ESetting.NoiseReduction)
                        ? (BriaGraph.INSTANCE.getAndroidSoundInfo().isNoiseSuppressorAvailable() && !settings.getBool(ESetting.ForceSoftwareNS)? " + HW NS":" + SW NS")
                        : "");
            
            // Caches the audio engine line so a report built after the conversation has ended can
            // still show it.
            mLastAudioStatus = builder.toString();
        }else         
            builder.append(mLastAudioStatus);
        

        boolean isVqMonEnabled = settings.getBool(ESetting.FeatureVQmon);

        long callTime = cal.getTimeInMillis()/1000;

        if(conversationStatistics.getAudioChannelsCount()>0){
            // Only the first audio channel is reported.
            Conversation.ConversationStatistics.AudioStatistics audio = conversationStatistics.getAudioChannels(0);
            // The remote statistics and jitter buffer may be absent. The lines that depend on them
            // are then left out, and the MOS values stay "(na)".
            Conversation.ConversationStatistics.RemoteAudioStatistics remoteAudio = conversationStatistics.getRemoteAudioChannelsCount() > 0 ? conversationStatistics.getRemoteAudioChannels(0) : null;
            Conversation.JitterBufferStatistics.AudioJitterBufferStatistics jitterBufferStats = jitterBufferStatistics.getAudioChannelsCount()>0 ? jitterBufferStatistics.getAudioChannels(0) : null;

            // 40 bytes of headers are added per packet
            int recvSize = (int) audio.getStreamDataCounters().getBytesReceived()
                    + (int) audio.getStreamDataCounters().getPacketsReceived() * 40;

            // As with the received size, 40 header bytes are counted per packet. For example, 1000
            // packets carrying 160000 payload bytes give 200000 B.
            int sentSize = (int) audio.getStreamDataCounters().getBytesSent()
                + (int) audio.getStreamDataCounters().getPacketsSent() * 40;

            // Bits per second over whole seconds of call time. For example, 200000 B over 50 s
            // gives 32000 bps. A call under one second reports 0 instead of dividing by zero.
            long avgRecvThroughput = callTime > 0 ? recvSize*8 / callTime : 0;
            long avgSendThroughput = callTime > 0 ? sentSize*8 / callTime : 0;

            Conversation.ConversationStatistics.XRVoipMetrics localXrVoipMetrics =
                    audio.getXRvoipMetrics();
            Conversation.ConversationStatistics.XRVoipMetrics remoteXrVoipMetrics =
                    (remoteAudio != null ? remoteAudio.getXRvoipMetrics() : null);

            String localXrVoipMetricsMosLq = "(na)";
            String localXrVoipMetricsMosCq = "(na)";
            String remoteXrVoipMetricsMosLq = "(na)";
            String remoteXrVoipMetricsMosCq = "(na)";
            String rFactor = "(na)";


            // MOS values come in tenths, so 41 prints as "4.10". The raw values 127 and 0 leave
            // the "(na)" placeholder in place. The same rule applies to the three checks below and
            // to the R factor.
            if ((localXrVoipMetrics != null) && (localXrVoipMetrics.getMOSLQ() != 127) &&
                    localXrVoipMetrics.getMOSLQ() != 0)
                localXrVoipMetricsMosLq = String.format("%.2f", ((double) localXrVoipMetrics.getMOSLQ()) / 10.0f);
            if ((localXrVoipMetrics != null) && (localXrVoipMetrics.getMOSCQ() != 127) &&
                    localXrVoipMetrics.getMOSCQ() != 0)
                localXrVoipMetricsMosCq = String.format("%.2f", ((double) localXrVoipMetrics.getMOSCQ()) / 10.0f);

            if ((remoteXrVoipMetrics != null) && (remoteXrVoipMetrics.getMOSLQ() != 127) &&
                    remoteXrVoipMetrics.getMOSLQ() != 0)
                remoteXrVoipMetricsMosLq = String.format("%.2f", ((double) remoteXrVoipMetrics.getMOSLQ()) / 10.0f);
            if ((remoteXrVoipMetrics != null) && (remoteXrVoipMetrics.getMOSCQ() != 127) &&
                    remoteXrVoipMetrics.getMOSCQ() != 0)
                remoteXrVoipMetricsMosCq = String.format("%.2f", ((double) remoteXrVoipMetrics.getMOSCQ()) / 10.0f);

            if ((localXrVoipMetrics != null) && (localXrVoipMetrics.getRfactor() != 127) &&
                    localXrVoipMetrics.getRfactor() != 0)
                rFactor = String.format("%d", localXrVoipMetrics.getRfactor());


            builder.append("\n");
            builder.append(String.format(getString(R.string.tCSRemotePeer)+"\tsip:%s\n", call.getRemoteUserWithDomain()));
            // All three time fields read the same Calendar argument through %1$.
            builder.append(String.format(getString(R.string.tCSCallTime)+"\t%1$tHh:%1$tMm:%1$tSs\n", cal));
            builder.append(getString(R.string.tCSAudio).toUpperCase());
            builder.append("\n");
            builder.append(String.format("  "+getString(R.string.tCSCodec)+"\t%s @%dkHz\n", getAudioCodecName(audio.getEncoder()), audio.getEncoder().getPlfreq()/1000));
            builder.append(remoteAudio != null
                    ? String.format("  "+getString(R.string.tCSPeerIP)+"\t%s:%d\n", remoteAudio.getEndpoint().getIpAddress(), remoteAudio.getEndpoint().getPort())
                    : "");
            builder.append(String.format("  "+getString(R.string.tCSEncryption)+"\t%s\n", getString(call.getIsAudioEncrypted() ? R.string.tCSYes : R.string.tCSNo)));
            builder.append("  ").append(getString(R.string.tCSDataReceived)).append("\n");
            builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(audio.getStreamDataCounters().getPacketsReceived())));
            builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(recvSize)));
            builder.append(String.format("    "+getString(R.string.tCSThroughput)+"\t%sbps\n", getGoodNumber(avgRecvThroughput)));
            // Loss is taken over expected packets, meaning received plus lost. For example, 5 lost
            // and 95 received gives 5.0%. The > 0 guard avoids dividing 0 by 0 when nothing has
            // arrived.
            builder.append(String.format("    "+getString(R.string.tCSLost)+"\t%d( %3.1f%%)\n", audio.getStreamStatistics().getCumulativeLost(), audio.getStreamStatistics().getCumulativeLost() > 0 ? (audio.getStreamStatistics().getCumulativeLost() * 100.0 /(audio.getStreamDataCounters().getPacketsReceived() + (float) audio.getStreamStatistics().getCumulativeLost())) : 0.0));
            // Discarded packets use the same received-plus-lost denominator as the loss line.
            builder.append(String.format("    "+getString(R.string.tCSDiscarded)+"\t%d (%3.1f%%)\n", audio.getDiscardedPackets(), audio.getDiscardedPackets() > 0 ? audio.getDiscardedPackets() * 100.0 /(audio.getStreamDataCounters().getPacketsReceived() + (float) audio.getStreamStatistics().getCumulativeLost()) : 0.0));
            // Jitter in samples divided by the decoder clock rate gives milliseconds. For example,
            // 160 samples at 8000 Hz is 20.0 ms. The line is skipped when the rate is 0.
            builder.append(audio.getDecoder().getPlfreq() != 0 ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", (float) audio.getStreamStatistics().getJitterSamples() /audio.getDecoder().getPlfreq() * 1000.0f) : "");
            builder.append("  ").append(getString(R.string.tCSDataSent)).append("\n");
            builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(audio.getStreamDataCounters().getPacketsSent())));
            builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(sentSize)));
            builder.append(String.format("    "+getString(R.string.tCSThroughput)+"\t%sbps\n", getGoodNumber(avgSendThroughput)));
            // Loss reported by the peer is measured against the packets we sent, and is 0.0% when
            // nothing has been sent.
            builder.append(remoteAudio != null
                    ? String.format("    "+getString(R.string.tCSLost)+"\t%d( %3.1f%%)\n", remoteAudio.getStreamStatistics().getCumulativeLost(), audio.getStreamDataCounters().getPacketsSent()>0 ? (remoteAudio.getStreamStatistics().getCumulativeLost() * 100.0 /(float) audio.getStreamDataCounters().getPacketsSent()) : 0.0)
                    : "");
            // The peer's jitter is converted using our encoder clock rate, because it measures the
            // stream we send.
            builder.append(audio.getEncoder().getPlfreq() != 0 && remoteAudio != null
                    ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", ((float) remoteAudio.getStreamStatistics().getJitterSamples() /(float) audio.getEncoder().getPlfreq()) * 1000.0)
                    : "");

            if(isVqMonEnabled){
                builder.append("  ").append(getString(R.string.tCSExtendedStats)).append("\n");
                builder.append(String.format("    MOS LQ L\t%s R:%s\n", (String) localXrVoipMetricsMosLq, rFactor));
                builder.append(String.format("    MOS CQ L\t%s R:%s\n", (String) localXrVoipMetricsMosCq, rFactor));
                builder.append(String.format("    MOS LQ R\t%s\n", (String) remoteXrVoipMetricsMosLq));
                builder.append(String.format("    MOS CQ R\t%s\n", (String) remoteXrVoipMetricsMosCq));
                builder.append(jitterBufferStats != null
                        ? String.format("    JB Length\t%dms\n", jitterBufferStats.getCurrentBufferSizeMs())
                        : "");
            }
            builder.append(String.format("  "+getString(R.string.tCSRoundTrip)+"\t%dms\n", audio.getStreamStatistics().getRttMs()));
        }
        // While the call is still up but video is neither active nor on hold, the video channels
        // are cleared so that old video figures are not printed.
        if(getCall(callId) != null && aConversation != null) {
            EMediaStatus videoMediaStatus = getCall(callId).getVideoMediaStatus();
            if(getCall(callId).getCallState() != ECallStates.STATE_DISCONNECTED &&
                    videoMediaStatus != EMediaStatus.ACTIVE && videoMediaStatus != EMediaStatus.ACTIVE_HOLD )
                conversationStatistics.clearVideoChannels();
        }
            
        if(conversationStatistics.getVideoChannelsCount()>0){
            Conversation.ConversationStatistics.VideoStatistics video = conversationStatistics.getVideoChannels(0);
            Conversation.ConversationStatistics.RemoteVideoStatistics remoteVideo = conversationStatistics.getRemoteVideoChannelsCount()>0 ? conversationStatistics.getRemoteVideoChannels(0) : null;

            int recvSize = (int) video.getStreamDataCounters().getBytesReceived()
                    + (int) video.getStreamDataCounters().getPacketsReceived() * 40;

            int sentSize = (int) video.getStreamDataCounters().getBytesSent()
                    + (int) video.getStreamDataCounters().getPacketsSent() * 40;

            builder.append(" \n");
            builder.append(getString(R.string.tCSVideo)).append("\n");
            builder.append(String.format("  "+getString(R.string.tCSCodec)+"\t%s\n", TextUtils.isEmpty(video.getDecoder().getPlname()) ? video.getEncoder().getPlname() : video.getDecoder().getPlname()));
            builder.append(remoteVideo!=null?String.format("  "+getString(R.string.tCSPeerIP)+"\t%s:%d\n", remoteVideo.getEndpoint().getIpAddress(), remoteVideo.getEndpoint().getPort()):"");
            builder.append(String.format("  "+getString(R.string.tCSEncryption)+"\t%s\n", call.getIsVideoEncrypted() ? "YES" : "NO"));
            // The decoder section appears only once a received picture size is known.
            if(video.getDecoder().getWidth() > 0 && video.getDecoder().getHeight() > 0){
                builder.append(String.format("  "+getString(R.string.tCSDecoder)+"\t%s\n", video.getDecoder().getHadwareAccelerated()?"hardware":"software"));
                builder.append("  ").append(getString(R.string.tCSDataReceived)).append("\n");
                builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(video.getStreamDataCounters().getPacketsReceived())));
                builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(recvSize)));
                builder.append(String.format("    "+getString(R.string.tCSLost)+"\t%d (%3.1f%%)\n", video.getStreamStatistics().getCumulativeLost(), video.getStreamStatistics().getCumulativeLost() > 0 ? (video.getStreamStatistics().getCumulativeLost() * 100.0 /(video.getStreamDataCounters().getPacketsReceived() + (float) video.getStreamStatistics().getCumulativeLost())) : 0.0));
                // Video jitter samples are divided by 90, as for a 90 kHz clock. For example, 900
                // samples prints as 10.0 ms.
                builder.append(video.getDecoder().getMaxFramerate() != 0 ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", (float) video.getStreamStatistics().getJitterSamples() / 90.0) : "");
                builder.append(String.format("    "+getString(R.string.tCSImageSize)+"\t%dx%d\n", video.getDecoder().getWidth(), video.getDecoder().getHeight()));
                builder.append(String.format("    "+getString(R.string.tCSFramesPerSecond)+"\t%.2f\n", (float) video.getDecoder().getMaxFramerate()));
            }
            
            // The encoder section appears only once a sent picture size is known.
            if(video.getEncoder().getWidth() > 0 && video.getEncoder().getHeight() > 0){
                builder.append(String.format("  "+getString(R.string.tCSEncoder)+"\t%s\n", video.getEncoder().getHadwareAccelerated()?"hardware":"software"));
                builder.append("  ").append(getString(R.string.tCSDataSent)).append("\n");
                builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(video.getStreamDataCounters().getPacketsSent())));
                builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(sentSize)));
                builder.append(remoteVideo != null
                        ? String.format("    "+getString(R.string.tCSLost)+"\t%d (%3.1f%%)\n", remoteVideo.getStreamStatistics().getCumulativeLost(), video.getStreamDataCounters().getPacketsSent()>0 ? (remoteVideo.getStreamStatistics().getCumulativeLost() * 100.0 /(float) video.getStreamDataCounters().getPacketsSent()) : 0.0 )
                        : "");
                builder.append(video.getDecoder().getMaxFramerate() != 0 && remoteVideo != null
                        ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", (float) remoteVideo.getStreamStatistics().getJitterSamples() / 90.0)
                        : "");
                builder.append(String.format("    "+getString(R.string.tCSImageSize)+"\t%dx%d\n", video.getEncoder().getWidth(), video.getEncoder().getHeight()));
                builder.append(String.format("    "+getString(R.string.tCSFramesPerSecond)+"\t%.2f\n", (float) video.getEncoder().getMaxFramerate()));
            }
            builder.append(String.format("  "+getString(R.string.tCSRoundTrip)+"\t%dms\n", video.getStreamStatistics().getRttMs()));
        }
        // The text above is already built, so whatever this refresh brings only shows in a later
        // report. An ended call has no conversation to refresh.
        if(aConversation!=null){
            aConversation.refreshConversationStatistics(true, true , true);
        }

        return builder.toString();
    }

    public Conversation.ConversationStatistics getConversationStatistics(){
        return conversationStatistics;
    }

    /**
     * Requests fresh statistics for the call. Returns true only when the conversation exists and
     * its state code is 1040. Otherwise nothing is refreshed and it returns false.
     */
    public boolean updateCallStatistics(final int callId) {
        final SipConversation aConversation = getConversation(callId);
        boolean successfullyUpdated = false;
        if(aConversation == null) {
            return false;
        }
        if (aConversation.getState().getConversationState() == 1040) {
            aConversation.refreshConversationStatistics(true, true , true);
            successfullyUpdated = true;
        }
        return successfullyUpdated;
    }


    @Override
    public void onAudioDeviceListUpdatedEvent(SipAudio api, Audio.AudioEvents.AudioDeviceListUpdatedEvent event) {
        // An empty list and a list of two or more devices are logged. A single device is not.
        List<?> devices = event.getDeviceInfoList();
        if( devices.isEmpty() ) {
            Log.i("CallManager", "No audio devices available");
        } else if( devices.size() > 1 ) {
            Log.i("CallManager", "Audio device info: " + devices);
        }
    }

    @Override
    public void onAudioCodecListUpdatedEvent(SipAudio api, Audio.AudioEvents.AudioCodecListUpdatedEvent event) {
        // The codec list is processed on light background work, not in the event callback.
        ThreadExecutors.scheduleLightWork(new Runnable() {
            @Override
            public void run() {
                List<Audio.AudioCodecInfo> codecs = event.getCodecInfoList();
                if (codecs.isEmpty()) {
                    Log.i("CallManager", "No audio codec available");
                } else {
                    for (Audio.AudioCodecInfo codec : codecs) {
                        Log.i("CallManager", "Codec : " + codec.getCodecName() + " : " + codec.getPayloadType() + " enabled : " + codec.getEnabled());
                        ECodecType eCodecType = TypeMapping.mapCodecType(codec);
                        // Entries are keyed by codec type, so a later codec that maps to the same
                        // type replaces the earlier payload type.
                        sdkCodecMap.put(eCodecType, codec.getPayloadType());
                    }
                }
            }
        });
    }

    @Override
    public void onVideoCodecListUpdatedEvent(SipVideo api, Video.VideoEvents.VideoCodecListUpdatedEvent event) {
        ThreadExecutors.scheduleLightWork(new Runnable() {
            @Override
            public void run() {
        List<Video.VideoCodecInfo> codecs = event.getCodecInfoList();
        if (codecs.isEmpty()) {
            Log.i("CallManager", "No video codec available");
        } else {
            for (Video.VideoCodecInfo codec : codecs) {
                Log.i("CallManager", "Codec : " + codec.getCodecName() + " : " + codec.getPayloadType() + " enabled : " + codec.getEnabled());
                ECodecType eCodecType = TypeMapping.mapCodecType(codec);
                // Audio and video share sdkCodecMap, so a video codec of the same type replaces an
                // audio entry, and the reverse.
                sdkCodecMap.put(eCodecType, codec.getPayloadType());
            }
        }
            }
        });
    }

    /**
     * Configures audio and then video media for the conversation, using the encryption settings of
     * the account that owns its SDK account.
     */
    private void setEncryptionMode(SipConversation aConversation) {
        //update accordingly with current account
        Account account = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(aConversation.getApi().getAccount()));
        EEncryptAudio encryptMode = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);

        Conversation.MediaInfo mediaInfo = new Conversation.MediaInfo();
        mediaInfo.setMediaDirection(1);
        mediaInfo.setMediaType(1);

        // The encryption mode must be applied to mediaInfo before configureMedia sends it.
        mMediaEncryption.applyEncryptionMode(account, mediaInfo);

        // Best-effort encryption is turned on only for the BestEffort setting. It is set before
        // the media is configured.
        aConversation.setBestEffortMediaEncryption(encryptMode == EEncryptAudio.BestEffort);
        aConversation.configureMedia(mediaInfo);

        // A separate MediaInfo is used for video, with media type 2 against 1 for audio. It gets
        // its own encryption pass before it is configured.
        Conversation.MediaInfo mediaInfoVideo = new Conversation.MediaInfo();
        mediaInfoVideo.setMediaDirection(1);
        mediaInfoVideo.setMediaType(2);

        mMediaEncryption.applyEncryptionMode(account, mediaInfoVideo);

        aConversation.configureMedia(mediaInfoVideo);
    }
}
