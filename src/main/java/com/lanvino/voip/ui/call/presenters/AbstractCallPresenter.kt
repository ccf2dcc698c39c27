package com.lanvino.voip.ui.call.presenters

import androidx.collection.SparseArrayCompat
import androidx.core.util.Pair
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.utils.MuteRoulette
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.phone.IPhoneCtrlObserver
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.video.IVideoCtrlObserver
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap

abstract class AbstractCallPresenter : AbstractPresenter() {

    private var lastIsVideo = false
    /**
     * These listener vals are non-null and have no initializer, so each must be assigned during
     * construction.
     */
    private val mCollabListener: ICollaborationObserver
    private val mPhoneCtrlListener: IPhoneCtrlObserver
    private val mCallsApiListener: ICallsApiListener
    private val mVideoControllerListener: IVideoCtrlObserver
    private val mBuddyListener: Buddies.IObserver
    private var mInviteDisposable: Disposable? = null
    private var mContactOperations: SparseArrayCompat<Disposable>? = null
    private var mLastWasCollab = false
    private var mMuteRoulette: MuteRoulette? = null
    /**
     * Keyed by int ids without boxing.
     */
    private var mContacts = SparseArrayCompat<FindContactResult>()

    private var mRepeater: Runnable? = null
    private var mScreenShareZoomActive = false
    private var mVccsMuteInfo: MuteRoulette.MuteInfo? = null

    /**
     * ConcurrentHashMap allows reads and writes from several threads without external locking, but
     * it rejects null keys and values, so an absent entry must be removed rather than set to null.
     */
    private val mViewPropertiesMap = ConcurrentHashMap<Int, ViewProperties>()
    private var mCallsApi: CallsApiImpl? = null

    /**
     * Starts at -1 so that no call id is treated as the last active one until a real id is stored.
     */
    private var lastActiveCallId = -1
    private var mVccsParticipantsCountDelta: Pair<Int, Int>? = null
    private var mCollabCallStatus: CollabCallStatus? = null
}
