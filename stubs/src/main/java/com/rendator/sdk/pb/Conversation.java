// Stands in for the SIP/XMPP SDK's Conversation message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Conversation {
  private Conversation() {}
  public static class AudioCodec {
    private String plname = "";
    public String getPlname() { return plname; }
    public AudioCodec setPlname(String value) { plname = value; return this; }
    private int plfreq = 0;
    public int getPlfreq() { return plfreq; }
    public AudioCodec setPlfreq(int value) { plfreq = value; return this; }
  }
  public static class VideoCodec {
    private String plname = "";
    public String getPlname() { return plname; }
    private int maxFramerate = 0;
    public int getMaxFramerate() { return maxFramerate; }
    private int width = 0;
    public int getWidth() { return width; }
    public VideoCodec setWidth(int value) { width = value; return this; }
    private int height = 0;
    public int getHeight() { return height; }
    public VideoCodec setHeight(int value) { height = value; return this; }
    private boolean hadwareAccelerated = false;
    public boolean getHadwareAccelerated() { return hadwareAccelerated; }
  }
  public static class MediaEncryptionOptions {
    private int mediaEncryptionMode = 0;
    public int getMediaEncryptionMode() { return mediaEncryptionMode; }
    public MediaEncryptionOptions setMediaEncryptionMode(int value) { mediaEncryptionMode = value; return this; }
    private boolean secureMediaRequired = false;
    public boolean getSecureMediaRequired() { return secureMediaRequired; }
    public MediaEncryptionOptions setSecureMediaRequired(boolean value) { secureMediaRequired = value; return this; }
  }
  public static class MediaInfo {
    private int mediaType = 0;
    public int getMediaType() { return mediaType; }
    public MediaInfo setMediaType(int value) { mediaType = value; return this; }
    private int mediaDirection = 0;
    public int getMediaDirection() { return mediaDirection; }
    public MediaInfo setMediaDirection(int value) { mediaDirection = value; return this; }
    private MediaEncryptionOptions mediaEncryptionOptions;
    public MediaEncryptionOptions getMediaEncryptionOptions() { return mediaEncryptionOptions != null ? mediaEncryptionOptions : new MediaEncryptionOptions(); }
    public MediaInfo setMediaEncryptionOptions(MediaEncryptionOptions value) { mediaEncryptionOptions = value; return this; }
    private AudioCodec audioCodec;
    public AudioCodec getAudioCodec() { return audioCodec != null ? audioCodec : new AudioCodec(); }
    private VideoCodec videoCodec;
    public VideoCodec getVideoCodec() { return videoCodec != null ? videoCodec : new VideoCodec(); }
  }
  public static class ConversationSettings {
    private final com.rendator.sdk.pb.nano.Conversation.ConversationSettings nano = new com.rendator.sdk.pb.nano.Conversation.ConversationSettings();
    public com.rendator.sdk.pb.nano.Conversation.ConversationSettings getNano() { return nano; }
    /**
     * setSessionName and the RTP port and identity setters below drop their argument in this stub,
     * while the NAT traversal and TURN fields keep theirs; the SDK's settings message keeps all of
     * them.
     */
    public ConversationSettings setSessionName(String value) { return this; }
    private int natTraversalMode = 0;
    public int getNatTraversalMode() { return natTraversalMode; }
    public ConversationSettings setNatTraversalMode(int value) { natTraversalMode = value; return this; }
    private int natTraversalServerSource = 0;
    public int getNatTraversalServerSource() { return natTraversalServerSource; }
    public ConversationSettings setNatTraversalServerSource(int value) { natTraversalServerSource = value; return this; }
    private String natTraversalServer = "";
    public String getNatTraversalServer() { return natTraversalServer; }
    public ConversationSettings setNatTraversalServer(String value) { natTraversalServer = value; return this; }
    private String turnUsername = "";
    public String getTurnUsername() { return turnUsername; }
    public ConversationSettings setTurnUsername(String value) { turnUsername = value; return this; }
    private String turnPassword = "";
    public String getTurnPassword() { return turnPassword; }
    public ConversationSettings setTurnPassword(String value) { turnPassword = value; return this; }
    public ConversationSettings setPrackMode(int value) { return this; }
    public ConversationSettings setMinRtpPortAudio(int value) { return this; }
    public ConversationSettings setMaxRtpPortAudio(int value) { return this; }
    public ConversationSettings setMinRtpPortVideo(int value) { return this; }
    public ConversationSettings setMaxRtpPortVideo(int value) { return this; }
    public ConversationSettings setIncludePAssertedIdentity(boolean value) { return this; }
    public ConversationSettings setIncludePPreferredIdentity(boolean value) { return this; }
  }
  public static class ConversationStatistics {
    private final com.rendator.sdk.pb.nano.Conversation.ConversationStatistics nano = new com.rendator.sdk.pb.nano.Conversation.ConversationStatistics();
    public com.rendator.sdk.pb.nano.Conversation.ConversationStatistics getNano() { return nano; }
    public static class StreamDataCounters {
      private long bytesSent = 0L;
      public long getBytesSent() { return bytesSent; }
      public StreamDataCounters setBytesSent(long value) { bytesSent = value; return this; }
      private long bytesReceived = 0L;
      public long getBytesReceived() { return bytesReceived; }
      public StreamDataCounters setBytesReceived(long value) { bytesReceived = value; return this; }
      private long packetsSent = 0L;
      public long getPacketsSent() { return packetsSent; }
      public StreamDataCounters setPacketsSent(long value) { packetsSent = value; return this; }
      private long packetsReceived = 0L;
      public long getPacketsReceived() { return packetsReceived; }
      public StreamDataCounters setPacketsReceived(long value) { packetsReceived = value; return this; }
    }
    public static class StreamStatistics {
      private int fractionLost = 0;
      public int getFractionLost() { return fractionLost; }
      private int cumulativeLost = 0;
      public int getCumulativeLost() { return cumulativeLost; }
      private int extendedMax = 0;
      public int getExtendedMax() { return extendedMax; }
      private int jitterSamples = 0;
      public int getJitterSamples() { return jitterSamples; }
      private int rttMs = 0;
      public int getRttMs() { return rttMs; }
    }
    public static class Endpoint {
      private String ipAddress = "";
      public String getIpAddress() { return ipAddress; }
      private int port = 0;
      public int getPort() { return port; }
    }
    public static class XRVoipMetrics {
      private int MOSLQ = 0;
      public int getMOSLQ() { return MOSLQ; }
      private int MOSCQ = 0;
      public int getMOSCQ() { return MOSCQ; }
      private int rfactor = 0;
      public int getRfactor() { return rfactor; }
    }
    public static class XRStatisticsSummary {
      private int meanJitter = 0;
      public int getMeanJitter() { return meanJitter; }
    }
    public static class AudioStatistics {
      private final com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.AudioStatistics nano = new com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.AudioStatistics();
      public com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.AudioStatistics getNano() { return nano; }
      private AudioCodec encoder;
      public AudioCodec getEncoder() { return encoder != null ? encoder : new AudioCodec(); }
      public AudioStatistics setEncoder(AudioCodec value) { encoder = value; return this; }
      private AudioCodec decoder;
      public AudioCodec getDecoder() { return decoder != null ? decoder : new AudioCodec(); }
      public AudioStatistics setDecoder(AudioCodec value) { decoder = value; return this; }
      private StreamStatistics streamStatistics;
      /**
       * streamStatistics and the jitter, discarded-packet and XR fields below have no setter, so
       * in the stub they always read as 0 or as a fresh empty object; only the encoder, decoder
       * and data counters can be set.
       */
      public StreamStatistics getStreamStatistics() { return streamStatistics != null ? streamStatistics : new StreamStatistics(); }
      private StreamDataCounters streamDataCounters;
      public StreamDataCounters getStreamDataCounters() { return streamDataCounters != null ? streamDataCounters : new StreamDataCounters(); }
      public AudioStatistics setStreamDataCounters(StreamDataCounters value) { streamDataCounters = value; return this; }
      private int averageJitterMs = 0;
      public int getAverageJitterMs() { return averageJitterMs; }
      private int maxJitterMs = 0;
      public int getMaxJitterMs() { return maxJitterMs; }
      private int discardedPackets = 0;
      public int getDiscardedPackets() { return discardedPackets; }
      private XRVoipMetrics XRvoipMetrics;
      public XRVoipMetrics getXRvoipMetrics() { return XRvoipMetrics != null ? XRvoipMetrics : new XRVoipMetrics(); }
    }
    public static class RemoteAudioStatistics {
      private final com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.RemoteAudioStatistics nano = new com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.RemoteAudioStatistics();
      public com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.RemoteAudioStatistics getNano() { return nano; }
      private Endpoint endpoint;
      public Endpoint getEndpoint() { return endpoint != null ? endpoint : new Endpoint(); }
      private StreamStatistics streamStatistics;
      public StreamStatistics getStreamStatistics() { return streamStatistics != null ? streamStatistics : new StreamStatistics(); }
      private XRVoipMetrics XRvoipMetrics;
      public XRVoipMetrics getXRvoipMetrics() { return XRvoipMetrics != null ? XRvoipMetrics : new XRVoipMetrics(); }
      private XRStatisticsSummary XRstatisticsSummary;
      public XRStatisticsSummary getXRstatisticsSummary() { return XRstatisticsSummary != null ? XRstatisticsSummary : new XRStatisticsSummary(); }
    }
    public static class VideoStatistics {
      private final com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.VideoStatistics nano = new com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.VideoStatistics();
      public com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.VideoStatistics getNano() { return nano; }
      private VideoCodec encoder;
      public VideoCodec getEncoder() { return encoder != null ? encoder : new VideoCodec(); }
      private VideoCodec decoder;
      public VideoCodec getDecoder() { return decoder != null ? decoder : new VideoCodec(); }
      private StreamStatistics streamStatistics;
      public StreamStatistics getStreamStatistics() { return streamStatistics != null ? streamStatistics : new StreamStatistics(); }
      private StreamDataCounters streamDataCounters;
      public StreamDataCounters getStreamDataCounters() { return streamDataCounters != null ? streamDataCounters : new StreamDataCounters(); }
    }
    public static class RemoteVideoStatistics {
      private final com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.RemoteVideoStatistics nano = new com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.RemoteVideoStatistics();
      public com.rendator.sdk.pb.nano.Conversation.ConversationStatistics.RemoteVideoStatistics getNano() { return nano; }
      private Endpoint endpoint;
      public Endpoint getEndpoint() { return endpoint != null ? endpoint : new Endpoint(); }
      private StreamStatistics streamStatistics;
      public StreamStatistics getStreamStatistics() { return streamStatistics != null ? streamStatistics : new StreamStatistics(); }
    }
    private final java.util.List<AudioStatistics> audioChannels = new java.util.ArrayList<>();
    public java.util.List<AudioStatistics> getAudioChannelsList() { return audioChannels; }
    public int getAudioChannelsCount() { return audioChannels.size(); }
    public AudioStatistics getAudioChannels(int index) { return audioChannels.get(index); }
    public ConversationStatistics addAudioChannels(AudioStatistics value) { audioChannels.add(value); return this; }
    private final java.util.List<RemoteAudioStatistics> remoteAudioChannels = new java.util.ArrayList<>();
    public java.util.List<RemoteAudioStatistics> getRemoteAudioChannelsList() { return remoteAudioChannels; }
    public int getRemoteAudioChannelsCount() { return remoteAudioChannels.size(); }
    public RemoteAudioStatistics getRemoteAudioChannels(int index) { return remoteAudioChannels.get(index); }
    public ConversationStatistics addRemoteAudioChannels(RemoteAudioStatistics value) { remoteAudioChannels.add(value); return this; }
    private final java.util.List<VideoStatistics> videoChannels = new java.util.ArrayList<>();
    public java.util.List<VideoStatistics> getVideoChannelsList() { return videoChannels; }
    public int getVideoChannelsCount() { return videoChannels.size(); }
    public VideoStatistics getVideoChannels(int index) { return videoChannels.get(index); }
    public ConversationStatistics addVideoChannels(VideoStatistics value) { videoChannels.add(value); return this; }
    public ConversationStatistics clearVideoChannels() { videoChannels.clear(); return this; }
    /**
     * No method adds remote video channels, so getRemoteVideoChannelsCount is always 0 in the stub
     * and getRemoteVideoChannels throws IndexOutOfBoundsException for any index.
     */
    private final java.util.List<RemoteVideoStatistics> remoteVideoChannels = new java.util.ArrayList<>();
    public java.util.List<RemoteVideoStatistics> getRemoteVideoChannelsList() { return remoteVideoChannels; }
    public int getRemoteVideoChannelsCount() { return remoteVideoChannels.size(); }
    public RemoteVideoStatistics getRemoteVideoChannels(int index) { return remoteVideoChannels.get(index); }
  }
  public static class JitterBufferStatistics {
    public static class AudioJitterBufferStatistics {
      private int currentBufferSizeMs = 0;
      public int getCurrentBufferSizeMs() { return currentBufferSizeMs; }
    }
    private final java.util.List<AudioJitterBufferStatistics> audioChannels = new java.util.ArrayList<>();
    /**
     * No method adds to audioChannels, so the count is always 0 and getAudioChannels throws
     * IndexOutOfBoundsException for any index in this stub.
     */
    public int getAudioChannelsCount() { return audioChannels.size(); }
    public AudioJitterBufferStatistics getAudioChannels(int index) { return audioChannels.get(index); }
  }
  public static class ConversationEvents {
    public static class BroadsoftHoldEvent {
    }
    public static class BroadsoftTalkEvent {
    }
    public static class ConversationAdornmentEvent {
      private int adornmentMessageId = 0;
      public int getAdornmentMessageId() { return adornmentMessageId; }
      private String method = "";
      public String getMethod() { return method; }
    }
    public static class ConversationEndedEvent {
      private int endReason = 0;
      /**
       * Only the end reason and SIP response code can be set here; signallingEndReason and
       * callQualityReport always read as empty strings in the stub.
       */
      public int getEndReason() { return endReason; }
      public ConversationEndedEvent setEndReason(int value) { endReason = value; return this; }
      private int sipResponseCode = 0;
      public int getSipResponseCode() { return sipResponseCode; }
      public ConversationEndedEvent setSipResponseCode(int value) { sipResponseCode = value; return this; }
      private String signallingEndReason = "";
      public String getSignallingEndReason() { return signallingEndReason; }
      private String callQualityReport = "";
      public String getCallQualityReport() { return callQualityReport; }
    }
    public static class ConversationMediaChangeRequestEvent {
      private final java.util.List<MediaInfo> remoteMediaInfo = new java.util.ArrayList<>();
      /**
       * Nothing adds to this list in the stub, so a media change request always carries no remote
       * media info.
       */
      public java.util.List<MediaInfo> getRemoteMediaInfoList() { return remoteMediaInfo; }
    }
    public static class ConversationMediaChangedEvent {
      private boolean localHold = false;
      public boolean getLocalHold() { return localHold; }
      public ConversationMediaChangedEvent setLocalHold(boolean value) { localHold = value; return this; }
      private boolean remoteHold = false;
      public boolean getRemoteHold() { return remoteHold; }
      public ConversationMediaChangedEvent setRemoteHold(boolean value) { remoteHold = value; return this; }
      private final java.util.List<MediaInfo> localMediaInfo = new java.util.ArrayList<>();
      public java.util.List<MediaInfo> getLocalMediaInfoList() { return localMediaInfo; }
      private final java.util.List<MediaInfo> remoteMediaInfo = new java.util.ArrayList<>();
      public java.util.List<MediaInfo> getRemoteMediaInfoList() { return remoteMediaInfo; }
    }
    public static class ConversationStateChangeRequestEvent {
    }
    public static class ConversationStateChangedEvent {
      private int conversationState = 0;
      public int getConversationState() { return conversationState; }
      public ConversationStateChangedEvent setConversationState(int value) { conversationState = value; return this; }
      private String remoteAddress = "";
      public String getRemoteAddress() { return remoteAddress; }
      public ConversationStateChangedEvent setRemoteAddress(String value) { remoteAddress = value; return this; }
      private String remoteDisplayName = "";
      public String getRemoteDisplayName() { return remoteDisplayName; }
      public ConversationStateChangedEvent setRemoteDisplayName(String value) { remoteDisplayName = value; return this; }
      private String alertInfoHeader = "";
      public String getAlertInfoHeader() { return alertInfoHeader; }
    }
    public static class ConversationStatisticsUpdatedEvent {
      private ConversationStatistics conversationStatistics;
      public ConversationStatistics getConversationStatistics() { return conversationStatistics != null ? conversationStatistics : new ConversationStatistics(); }
      public ConversationStatisticsUpdatedEvent setConversationStatistics(ConversationStatistics value) { conversationStatistics = value; return this; }
      private JitterBufferStatistics jitterBufferStatistics;
      /**
       * With no setter, this always returns a new empty JitterBufferStatistics in the stub, so no
       * jitter buffer figures are ever reported.
       */
      public JitterBufferStatistics getJitterBufferStatistics() { return jitterBufferStatistics != null ? jitterBufferStatistics : new JitterBufferStatistics(); }
    }
    public static class HangupRequestEvent {
    }
    public static class NewConversationEvent {
      private int conversationType = 0;
      public int getConversationType() { return conversationType; }
      public NewConversationEvent setConversationType(int value) { conversationType = value; return this; }
      private String remoteAddress = "";
      public String getRemoteAddress() { return remoteAddress; }
      public NewConversationEvent setRemoteAddress(String value) { remoteAddress = value; return this; }
      private String remoteDisplayName = "";
      public String getRemoteDisplayName() { return remoteDisplayName; }
      public NewConversationEvent setRemoteDisplayName(String value) { remoteDisplayName = value; return this; }
      /**
       * alertInfoHeader, autoAnswer, conversationToReplace, sipMessage and the two mismatch flags
       * have no setter, so in the stub they always read as empty, false or 0, and the remote media
       * list is always empty.
       */
      private String alertInfoHeader = "";
      public String getAlertInfoHeader() { return alertInfoHeader; }
      private boolean autoAnswer = false;
      public boolean getAutoAnswer() { return autoAnswer; }
      private int conversationToReplace = 0;
      public int getConversationToReplace() { return conversationToReplace; }
      private String sipMessage = "";
      public String getSipMessage() { return sipMessage; }
      private boolean isCodecsMismatched = false;
      public boolean getIsCodecsMismatched() { return isCodecsMismatched; }
      private boolean isAudioCodecsMismatched = false;
      public boolean getisAudioCodecsMismatched() { return isAudioCodecsMismatched; }
      private final java.util.List<MediaInfo> remoteMediaInfo = new java.util.ArrayList<>();
      public java.util.List<MediaInfo> getRemoteMediaInfoList() { return remoteMediaInfo; }
    }
    public static class RedirectRequestEvent {
      private String targetAddress = "";
      /**
       * With no setter, the stub always gives an empty target address, while the SDK's event
       * carries the address to redirect to.
       */
      public String getTargetAddress() { return targetAddress; }
    }
    public static class TargetChangeRequestEvent {
    }
    public static class TransferProgressEvent {
      private int progressEventType = 0;
      public int getProgressEventType() { return progressEventType; }
      public TransferProgressEvent setProgressEventType(int value) { progressEventType = value; return this; }
      private int sipResponseCode = 0;
      public int getSipResponseCode() { return sipResponseCode; }
      public TransferProgressEvent setSipResponseCode(int value) { sipResponseCode = value; return this; }
    }
    public static class TransferRequestEvent {
      private String transferTargetAddress = "";
      /**
       * The transfer target fields have no setters, so the stub always gives empty strings and 0
       * here; the SDK's event names the target of the transfer.
       */
      public String getTransferTargetAddress() { return transferTargetAddress; }
      private String transferTargetDisplayName = "";
      public String getTransferTargetDisplayName() { return transferTargetDisplayName; }
      private int transferTargetConversation = 0;
      public int getTransferTargetConversation() { return transferTargetConversation; }
    }
  }
}
