/*
 * Polls the SIP stack for one call's audio and video statistics and turns them into a
 * network-quality verdict. The constructor fixes a poll interval, posts the first request on a
 * main-thread Handler and registers as a call-manager observer. Each onCallStatisticsUpdated
 * passes the video sample and then the audio sample through the shared mAllStats list into
 * ten-slot, newest-first histories, then posts the next request. From the eleventh audio sample
 * on, checkQuality reports each verdict to ICallStatisticsCallback, while isGoodQualityProven
 * judges the whole call against the first audio sample. finish removes the pending request and
 * detaches the observer.
 */
package com.lanvino.common.controller.phone;

import android.os.Handler;
import android.os.Looper;

import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.util.Log;
import com.rendator.sdk.pb.Conversation.ConversationStatistics;
import com.rendator.sdk.pb.Conversation.ConversationStatistics.AudioStatistics;
import com.rendator.sdk.pb.Conversation.ConversationStatistics.RemoteAudioStatistics;
import com.rendator.sdk.pb.Conversation.ConversationStatistics.RemoteVideoStatistics;
import com.rendator.sdk.pb.Conversation.ConversationStatistics.VideoStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActiveCallStats implements ICallManagerObserver {

    private static final String TAG = "ActiveCallStats";
    private static final int VIDEO_IDX = 1; // index for video stream in 2 dimension arrays
    private static final int AUDIO_IDX = 0; // index for audio stream in 2 dimension arrays

    /**
     * Passed to updateCallStatistics on every poll; it keeps -1 only until the constructor assigns
     * it.
     */
    private int mCallId = -1;
    /**
     * The poll runnable and stopUpdatingCallStats check get() for null, so both quietly do nothing
     * once the manager has been collected.
     */
    private WeakReference<SipStackManager> mStackManagerRef; // Link to the main SDK Manager
    /**
     * Integer.MAX_VALUE means no interval has been chosen yet; the first startUpdatingCallStats
     * call replaces it, and the value then stays for the life of the object.
     */
    private int mInterval = Integer.MAX_VALUE;
    private Handler mHandler;
    /**
     * Only requests fresh statistics and does not repost itself, so the next poll is scheduled
     * only when onCallStatisticsUpdated handles a complete audio sample.
     */
    private Runnable mStatsUpdater = () -> {
        if (mStackManagerRef != null && mStackManagerRef.get() != null) {
            mStackManagerRef.get().getCallManager().updateCallStatistics(mCallId);
        }
    };
    private static final int SHORT_REFRESH_INTERVAL = 3000; // ms
    private static final int LONG_REFRESH_INTERVAL = 5000; // ms
    private ICallStatisticsCallback mCallStatisticsCallback;
    /**
     * Set by checkQuality to true when the received audio count did not change across the
     * ten-sample window. It starts true, so isGoodQualityProven fails until a check has seen
     * progress.
     */
    private boolean mRxPkgCountNotProgressed = true;
    private boolean mTxPkgCountNotProgressed = true;
    /**
     * Counts down audio warm-up samples: the sample seen while it is 10 records the baseline, and
     * checkQuality runs only once it has reached 0.
     */
    private int mInitCntAud = 10;
    private int mVideoSampleCnt = 0;
    private boolean mRxVidPkgCountProgressed = false;
    private boolean mRxVidProcessingStarted = false;

    private int[][] last10PkgTx = new int[2][10]; // [stream index: 0 - audio, 1 - video][10 last packets]
    /**
     * Same layout as last10PkgTx: slot 0 holds the newest sample and slot 9 the sample nine
     * updates older.
     */
    private int[][] last10PkgRx = new int[2][10];
    private int[][] last10LossTx = new int[2][10];
    private int[][] last10LossRx = new int[2][10];
    private int[][] last10ReorderedRx = new int[2][10];
    private int[][] last10ReorderedTx = new int[2][10];


    private List<Integer> mAllStats = new ArrayList<>();

    /**
     * Baseline counters taken from the first complete audio sample; isGoodQualityProven measures
     * packets and losses for the whole call relative to these.
     */
    private int mFirstLossRx = 0;
    private int mFirstPkgRx = 0;
    private int mFirstLossTx = 0;
    private int mFirstPkgTx = 0;

    private static final int JITTER_LIMIT = 100; // ms
    private static final int LOSS_LIMIT = 3; // %
    private static final int MIN_COUNT = 500; // the statistics should include at least 500 RTP packets
    private static final int REORDER_LIMIT = 2; // %
    /**
     * Recomputed on every complete audio sample: true when that sample reports at least one
     * received packet.
     */
    private boolean mRxProcessingStarted;

    /**
     * Called after every checkQuality run, not only on trouble: true means a limit was exceeded,
     * false means every check passed.
     */
    public interface ICallStatisticsCallback {
        void networkIssue(boolean badQuality);
    }

    /**
     * Expects aManager to be non-null, because the final step registers this object through the
     * weak reference to it.
     */
    public ActiveCallStats(SipStackManager aManager, int aCallId, ICallStatisticsCallback aCallStatisticsCallback) {
        mStackManagerRef = new WeakReference<>(aManager);
        mCallId = aCallId;
        mCallStatisticsCallback = aCallStatisticsCallback;

        Log.d(TAG, "Initiating call statistic gathering for call ID: " + mCallId);
        mHandler = new Handler(Looper.getMainLooper());

        // Use short refresh interval while the app has not been rated by the user
        if (!BriaGraph.INSTANCE.getGoodReviewDriver().wasAppRatedByUser()) {
            // Initialize our table with "invalid value" (-1) so we can properly detect the very first add of valid value
            for (int i = 0; i < 10; ++i) {
                last10PkgTx[AUDIO_IDX][i] = -1; // audio 
                last10PkgTx[VIDEO_IDX][i] = -1; // video
            }
            for (int i = 0; i < 10; ++i) {
                last10PkgRx[AUDIO_IDX][i] = -1; // audio 
                last10PkgRx[VIDEO_IDX][i] = -1; // video
            }
            // Only this first call sets mInterval, so 3000 ms stays the poll rate for the whole
            // call even if the app is rated later.
            startUpdatingCallStats(SHORT_REFRESH_INTERVAL); // initial update
        }
        else {
            startUpdatingCallStats(LONG_REFRESH_INTERVAL); // initial update
        }
        mVideoSampleCnt = 0;
        mRxVidPkgCountProgressed = false;
        mRxVidProcessingStarted = false;

        // From here on the call manager delivers statistics to onCallStatisticsUpdated;
        // stopUpdatingCallStats undoes this registration.
        mStackManagerRef.get().getCallManager().attachWeakObserver(this); // start observing the call stats
    }

    public int getID() {
        return mCallId;
    }

    /**
     * After this no request stays posted, and the observer is detached if the manager still
     * exists.
     */
    public void finish() {
        Log.d(TAG, "Finishing call statistic gathering for call ID: " + mCallId);
        stopUpdatingCallStats();
    }

    /**
     * Ignores aInterval once mInterval is set. Removing before posting keeps at most one pending
     * request, so repeated calls restart the delay instead of stacking polls. Example: created
     * with 3000, a later call with 5000 still posts after 3000 ms.
     */
    private void startUpdatingCallStats(int aInterval) {
        if (mInterval == Integer.MAX_VALUE) {
            mInterval = aInterval;
        }

        mHandler.removeCallbacks(mStatsUpdater);
        mHandler.postDelayed(mStatsUpdater, mInterval);
    }

    /**
     * Detaching is skipped when the manager has been collected, but the pending request is removed
     * in either case.
     */
    private void stopUpdatingCallStats() {
        if (mStackManagerRef != null && mStackManagerRef.get() != null) {
            mStackManagerRef.get().getCallManager().detachObserver(this);
        }
        mHandler.removeCallbacks(mStatsUpdater);
    }

    /**
     * Uses the first local and the first remote video channel whose getNano() is non-null. If
     * either is missing, the sample is dropped and the video histories stay unchanged. The
     * reordered and jitter positions are fixed at 0, and video samples never reach checkQuality.
     */
    private void handleVideoStats(ConversationStatistics aStats) {
        VideoStatistics lLocalStats = null;
        RemoteVideoStatistics lRemoteStats = null;

        for (VideoStatistics lStats : aStats.getVideoChannelsList()) {
            if (lStats.getNano() != null) {
                lLocalStats = lStats;
                break;
            }
        }

        for (RemoteVideoStatistics lStats : aStats.getRemoteVideoChannelsList()) {
            if (lStats.getNano() != null) {
                lRemoteStats = lStats;
                break;
            }
        }
        if (lLocalStats != null && lRemoteStats != null) {
            // Refilled in the same 0–7 order as the audio layout, so fillLastStatData reads the
            // same positions for both streams.
            mAllStats.clear();

            //PACKET COUNT
            mAllStats.add(0, (int) lLocalStats.getStreamDataCounters().getPacketsSent());
            //LOSS
            mAllStats.add(1, lLocalStats.getStreamStatistics().getCumulativeLost());
            //RE-ORDERED
            mAllStats.add(2, 0); // not available
            //JITTER
            mAllStats.add(3, 0); // no video jitter exposed

            //PACKET COUNT
            mAllStats.add(4, (int) lLocalStats.getStreamDataCounters().getPacketsReceived());
            //LOSS
            mAllStats.add(5, lRemoteStats.getStreamStatistics().getCumulativeLost());
            //RE-ORDERED
            mAllStats.add(6, 0); // not available
            //JITTER
            mAllStats.add(7, 0); // no video jitter exposed

            // After this shift, slot 0 holds the current received count and slot 1 the previous
            // one, which the progress comparison uses.
            fillLastStatData(VIDEO_IDX);
            mVideoSampleCnt++;
            mRxVidPkgCountProgressed = last10PkgRx[VIDEO_IDX][0] > last10PkgRx[VIDEO_IDX][1]; // compare current PkgRx count with previous sample
            // Judged from this sample's cumulative received count alone, not from the history.
            mRxVidProcessingStarted = lLocalStats.getStreamDataCounters().getPacketsReceived() > 0;

        } else {
            Log.w(TAG, "No active/remote video stats!");
        }
    }

    /**
     * Writes one multi-line snapshot of an audio channel's counters to the info log and keeps no
     * state.
     */
    private void logCallStats(AudioStatistics astats) {
        Log.i(TAG, "===== STAT START =====\n" +
                "\nStatistic getAverageJitterMs(): " + astats.getAverageJitterMs() +
                "\nStatistic getBytesReceived(): " + astats.getStreamDataCounters().getBytesReceived() +
                "\nStatistic getBytesSent(): " + astats.getStreamDataCounters().getBytesSent() +
                "\nStatistic getCumulativeLost(): " + astats.getStreamStatistics().getCumulativeLost() +
                "\nStatistic getDiscardedPackets(): " + astats.getDiscardedPackets() +
                "\nStatistic getExtendedMax(): " + astats.getStreamStatistics().getExtendedMax() +
                "\nStatistic getFractionLost(): " + astats.getStreamStatistics().getFractionLost() +
                "\nStatistic getJitterSamples(): " + astats.getStreamStatistics().getJitterSamples() +
                "\nStatistic getMaxJitterMs(): " + astats.getMaxJitterMs() +
                "\nStatistic getPacketsReceived(): " + astats.getStreamDataCounters().getPacketsReceived() +
                "\nStatistic getPacketsSent(): " + astats.getStreamDataCounters().getPacketsSent() +
                "\nStatistic getRttMs(): " + astats.getStreamStatistics().getRttMs() +
                "\n=====  STAT END  =====\n\n");
    }

    /**
     * <h1>Audio stats definition</h1>
     * <p>
     * 0 - packets sent, 1 - local cumulative loss, 2 - TX re-ordered (always 0), 3 - local average jitter,
     * 4 - packets received, 5 - remote cumulative loss, 6 - RX re-ordered (always 0), 7 - remote mean jitter.
     */
    @Override
    public void onCallStatisticsUpdated(int aCallId, ConversationStatistics aStats) {
        // Video is handled first so that mAllStats holds the audio sample when checkQuality runs.
        handleVideoStats(aStats);
        // As with video, the first local and the first remote channel whose getNano() is non-null
        // are used.
        AudioStatistics lLocalStats = null;
        RemoteAudioStatistics lRemoteStats = null;

        for (AudioStatistics lStats : aStats.getAudioChannelsList()) {
            if (lStats.getNano() != null) {
                lLocalStats = lStats;
                break;
            }
        }

        for (RemoteAudioStatistics lStats : aStats.getRemoteAudioChannelsList()) {
            if (lStats.getNano() != null) {
                lRemoteStats = lStats;
                break;
            }
        }

        if (lLocalStats != null && lRemoteStats != null) {
            // The SDK's overall callQuality is published on every complete sample, independently
            // of the local threshold checks below.
            CallQuality lCurrentQuality = CallQuality.Companion.fromSdkValue(aStats.getNano().callQuality);
            Log.d(TAG, "Call quality is:" + lCurrentQuality);
            CallQualityObservable.publishValue(lCurrentQuality);

            mRxProcessingStarted = lLocalStats.getStreamDataCounters().getPacketsReceived() > 0;
            mAllStats.clear();

            //PACKET COUNT
            mAllStats.add(0, (int) lLocalStats.getStreamDataCounters().getPacketsSent());
            //LOSS
            mAllStats.add(1, lLocalStats.getStreamStatistics().getCumulativeLost());
            //RE-ORDERED
            mAllStats.add(2, 0); // not available
            //JITTER
            mAllStats.add(3, lLocalStats.getAverageJitterMs());

            //PACKET COUNT
            mAllStats.add(4, (int) lLocalStats.getStreamDataCounters().getPacketsReceived());
            //LOSS
            mAllStats.add(5, lRemoteStats.getStreamStatistics().getCumulativeLost());
            //RE-ORDERED
            mAllStats.add(6, 0); // not available
            //JITTER
            mAllStats.add(7, lRemoteStats.getXRstatisticsSummary().getMeanJitter());
            
            // Runs before the warm-up test so that the baseline and warm-up samples also enter the
            // history. Trace: sample 1 stores the baseline and leaves 9; samples 2–10 bring the
            // count to 0; sample 11 is the first one checked, when all ten slots hold real values
            // from samples 2–11.
            fillLastStatData(AUDIO_IDX);
            if (mInitCntAud <= 0) {
                checkQuality(AUDIO_IDX);
            } else {
                // Initialize base statistic values (for very first data)
                if (mInitCntAud == 10) {
                    mFirstLossRx = mAllStats.get(5);
                    mFirstPkgRx = mAllStats.get(4);
                    mFirstLossTx = mAllStats.get(1);
                    mFirstPkgTx = mAllStats.get(0);
                    mInitCntAud--;
                } else {
                    mInitCntAud--;
                }
            }
            // Posted only on this branch, so polling stops if a sample arrives without both audio
            // sides, because the else branch schedules nothing.
            startUpdatingCallStats(mInterval); // schedule next update

        } else {
            Log.w(TAG, "No active/remote audio stats!");
        }
    }

    @Override
    public void onCallListChanged(int i, ECallListChangeType eCallListChangeType) {
        // work only on statistics change
    }

    @Override
    public void onMediaStatusUpdated(int i, EMediaType eMediaType) {
        // work only on statistics change
    }

    /**
     * Stores positions 0, 1, 2, 4, 5 and 6 of the current sample. The jitter positions 3 and 7 are
     * not kept; checkQuality reads them straight from mAllStats, so the list must still hold the
     * audio sample when it runs.
     */
    private void fillLastStatData(int StreamIndx) {
        addNewStatEntry(last10PkgTx[StreamIndx], mAllStats.get(0));
        addNewStatEntry(last10LossTx[StreamIndx], mAllStats.get(1));
        addNewStatEntry(last10PkgRx[StreamIndx], mAllStats.get(4));
        addNewStatEntry(last10LossRx[StreamIndx], mAllStats.get(5));
        addNewStatEntry(last10ReorderedRx[StreamIndx], mAllStats.get(6));
        addNewStatEntry(last10ReorderedTx[StreamIndx], mAllStats.get(2));
        }

    /**
     * p needs at least ten elements. Example: {5, 4, …} with 6 becomes {6, 5, 4, …}, and the old
     * p[9] is lost.
     */
    private void addNewStatEntry(int[] p, int aktValue){ 
        for (int k = 9; k > 0; k--)
            p[k] = p[k-1]; 
        p[0] = aktValue;
    }

    /**
     * Rounds up only when the remainder exceeds half of aWhole; returns -1 when aWhole is zero or
     * negative, which never exceeds a positive limit. Example: 7 of 150 gives 700/150 = 4 with
     * remainder 100 > 75, so 5. aPart * 100 must fit in an int.
     */
    private int calculatePercent(int aPart, int aWhole){
        int lRes = -1;
        if (aWhole > 0) {
            lRes = aPart * 100 / aWhole;
            // rounding
            if (aPart * 100 % aWhole > aWhole / 2)
                lRes++;
        }
        else
            Log.w(TAG, "Division by null!");
        return lRes;
    }

    /**
     * Every difference spans the ten newest samples, which is nine update intervals (27 s at the
     * 3000 ms rate). Both audio loss checks always run; after them each check runs only while all
     * earlier ones passed, so at most one reorder or jitter message is logged.
     */
    private void checkQuality(int StreamIndx) {
        	boolean goodQualityProven = true; // no poor quality detected
            // RECEIVED PACKETS
        int difRxPkg = last10PkgRx[StreamIndx][0] - last10PkgRx[StreamIndx][9]; // last 10 RTP packages
        int difTxPkg = last10PkgTx[StreamIndx][0] - last10PkgTx[StreamIndx][9]; 
        
            if (StreamIndx == AUDIO_IDX) { // audio has more analysis functions
        int difRxLoss = last10LossRx[StreamIndx][0] - last10LossRx[StreamIndx][9];
            mRxPkgCountNotProgressed = (difRxPkg == 0); // audio stream should be continually present (even during silence)
        // A loss change below zero or above difRxPkg skips the ratio check. Example: difRxPkg =
        // 450 and difRxLoss = 18 give 1800/450 = 4%, above LOSS_LIMIT, so quality is flagged bad.
        if (difRxLoss >= 0 && difRxLoss <= difRxPkg) {
            int RxLossRation = calculatePercent(difRxLoss, difRxPkg);
            if (RxLossRation > LOSS_LIMIT) {
                Log.d(TAG, "Audio stream RX  Loss ratio " + RxLossRation + "%");
                goodQualityProven = false;
                }
            }

        int difTxLoss = last10LossTx[StreamIndx][0] - last10LossTx[StreamIndx][9];
            mTxPkgCountNotProgressed = (difTxPkg == 0); // audio stream should be continually present (even during silence)
        // Same guard and 3% limit as the receive side, applied to the sent-packet and sent-loss
        // histories.
        if (difTxLoss >= 0 && difTxLoss <= difTxPkg) {
            int TxLossRation = calculatePercent(difTxLoss, difTxPkg);
            if (TxLossRation > LOSS_LIMIT){
	            Log.d(TAG, "Audio stream TX  Loss ratio " + TxLossRation + "%");
                goodQualityProven = false;
    		}
        } 
            }
        if (goodQualityProven) {
            // Reorder changes use the same window and guard as loss, but with the stricter 2%
            // REORDER_LIMIT.
            int difReordRx = last10ReorderedRx[StreamIndx][0] - last10ReorderedRx[StreamIndx][9];
        if (difReordRx >= 0 && difReordRx <= difRxPkg) {
            int ReordRxRation = calculatePercent(difReordRx, difRxPkg);
            if (ReordRxRation > REORDER_LIMIT) {
                Log.d(TAG, (StreamIndx == AUDIO_IDX ? "Audio stream " : "Video stream ") + " RX  reordered ratio " + ReordRxRation + "%");
                goodQualityProven = false;
            }
        }
        }
        if (goodQualityProven) {
        int difReordTx = last10ReorderedTx[StreamIndx][0] - last10ReorderedTx[StreamIndx][9];
        if (difReordTx >= 0 && difReordTx <= difTxPkg) {
            int ReordTxRation = calculatePercent(difReordTx, difTxPkg);
            if (ReordTxRation > REORDER_LIMIT) {
                Log.d(TAG, (StreamIndx == AUDIO_IDX ? "Audio stream " : "Video stream ") + " TX  reordered ratio " + ReordTxRation + "%");
                goodQualityProven = false;
            }
        }
        }
        if (goodQualityProven) {
        // Jitter comes from the current sample, not from the history: position 7 for receive and
        // position 3 for send, each limited to 100 ms.
        int RxJitter =  mAllStats.get(7);
        if (RxJitter > JITTER_LIMIT) {
            Log.d(TAG, (StreamIndx == AUDIO_IDX ? "Audio stream " : "Video stream ") + " RX  Jitter " + RxJitter);
            goodQualityProven = false;
        }
        }
        if (goodQualityProven) {
        int TxJitter = mAllStats.get(3); 
        if (TxJitter > JITTER_LIMIT) {
            Log.d(TAG, (StreamIndx == VIDEO_IDX ? "Video stream " : "Audio stream ") + " TX  Jitter " + TxJitter);
            goodQualityProven = false;
        }
        }
        mCallStatisticsCallback.networkIssue(!goodQualityProven);
    }

    /**
     * Judges the call since its first audio sample, not the recent window. It needs 500 new
     * packets each way, progress in both directions at the last checkQuality, and loss of at most
     * 2% each way (the REORDER_LIMIT value). Example: 1000 received with 25 lost rounds to 2% and
     * passes; 26 lost gives remainder 600 > 500, so 3%, which fails.
     */
    public boolean isGoodQualityProven() {
        Log.d(TAG, "Code statistics for the call with callID = " + mCallId + ":");
        boolean qualityOK = true;
        Log.d(TAG, "RxPkgCnt/RxPkgLost = " + last10PkgRx[AUDIO_IDX][0] + "/" + last10LossRx[AUDIO_IDX][0] + ";   TxPkgCnt/TxPkgLost = " + last10PkgTx[AUDIO_IDX][0] + "/" + last10LossTx[AUDIO_IDX][0]);
        int difRxPkg = last10PkgRx[AUDIO_IDX][0] - mFirstPkgRx;
        Log.d(TAG, "difRxPkg=" + difRxPkg + ", mFirstPkgRx=" + mFirstPkgRx);
        if (difRxPkg < MIN_COUNT)
                qualityOK = false;
        else {
            int difTxPkg = last10PkgTx[AUDIO_IDX][0] - mFirstPkgTx;
            Log.d(TAG, "difTxPkg=" + difTxPkg + ", mFirstPkgTx=" + mFirstPkgTx);
            if (difTxPkg < MIN_COUNT) {
                qualityOK = false;
                Log.d(TAG, "difTxPkg is less than MIN_COUNT");
            } else if (mRxPkgCountNotProgressed) {
                Log.d(TAG, "dmRxPkgCountNotProgressed is true");
                qualityOK = false;
            } else if (mTxPkgCountNotProgressed) {
                Log.d(TAG, "mTxPkgCountNotProgressed is true");
                qualityOK = false;
            } else {
                int difRXLoss = last10LossRx[AUDIO_IDX][0] - mFirstLossRx;
                Log.d(TAG, "difRXLoss=" + difRXLoss + ", mFirstLossRx=" + mFirstLossRx);
                int RxLossRation = calculatePercent(difRXLoss, difRxPkg);
                if (RxLossRation > REORDER_LIMIT) {
                    qualityOK = false;
                    Log.d(TAG, "RxLossRation is bigger than 2%");
                } else {
                    int difTXLoss = last10LossTx[AUDIO_IDX][0] - mFirstLossTx;
                    Log.d(TAG, "difTXLoss=" + difTXLoss + ", mFirstLossTx=" + mFirstLossTx);
                    int TxLossRation = calculatePercent(difTXLoss, difTxPkg);
                    if (TxLossRation > REORDER_LIMIT) {
                        qualityOK = false;
                        Log.d(TAG, "TxLossRation is bigger than 2%");
                    }

                }
            }
        }
        return qualityOK;
    }

    /**
     * False until a complete audio sample shows a received packet.
     */
    public boolean isAudioProcessingStarted() {
        return mRxProcessingStarted;
    }

    /**
     * False until a complete video sample shows a received packet.
     */
    public boolean isVideoProcessingStarted() {
        return mRxVidProcessingStarted;
    }

}
