/*
 * Puts ImLocalStorage and ChatRepoImpl behind one facade. Most reads pass straight to one of the
 * two stores, and the reactive queries combine both. The methods taking ConversationMessage or
 * ConversationMessageId dispatch by subtype. Remote sync only fans out: sync posts one task to the
 * IM executor, which hands it to each attached SyncModule in turn, and nothing is posted when none
 * is attached. The one instance is created by getInstance and lives until destroy, which releases
 * the owner observer, the last-message subscription and both stores.
 */
package com.lanvino.common.controller.im;

import android.app.Application;

import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.im.remotestorage.AddImItem;
import com.lanvino.common.controller.im.remotestorage.RemoveConItem;
import com.lanvino.common.controller.im.remotestorage.RemoveImItems;
import com.lanvino.common.controller.im.remotestorage.SyncModule;
import com.lanvino.common.controller.im.remotestorage.SyncTask;
import com.lanvino.common.controller.im.remotestorage.UpdateConAsSeen;
import com.lanvino.common.controller.im.remotestorage.UpdateImsAsSeen;
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.roomdb.entities.Message;
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData;
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;
import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.messagingandpresence.ChatRooms;
import com.lanvino.common.messagingandpresence.MessagingAndPresence;
import com.lanvino.common.messagingandpresence.Sms;
import com.lanvino.common.rx.GenericSignal;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Entry point to stored instant messages. One-on-one conversations live in {@link ImLocalStorage},
 * chat rooms in {@link ChatRepoImpl}; both are opened for the settings owner and reopened when it
 * changes. Calls named "Synced" (and adding, removing and reading) also hand a task to every
 * attached remote-sync module, on the IM executor; "NotSynced" calls only change local storage.
 */
public class ImData {

	private static final String TAG = "ImData";

	private final Settings mSettings;

	/**
	 * The same executor is given to both stores and also runs the owner change and every sync task
	 * posted here.
	 */
	private final ScheduledExecutorService mImExecutor;

	private final ImLocalStorage mLocalStorage;

	private final ChatRepoImpl mChatRepo;

	/**
	 * CopyOnWriteArraySet lets the sync loop iterate on the executor while modules attach or
	 * detach on other threads; a module attached twice is kept once.
	 */
	private final Set<SyncModule> mSyncModules = new CopyOnWriteArraySet<>();

	/**
	 * volatile, so a value written by the messageAdded subscription is seen by readers on other
	 * threads.
	 */
	private volatile InstantMessageData mLastAddedMessage;

	private final Disposable mLastAddedDisposable;

	// Settings keep owner observers weakly, so this field holds the strong reference
	private final ISettingsOwnerObserver mOwnerObserver = new ISettingsOwnerObserver() {
		@Override
		public void onOwnerChanged() {
			// Only mChatRepo is switched here. The owner is read when the task runs, not when the
			// change is reported, so rapid changes end with the latest owner.
			mImExecutor.execute(() -> mChatRepo.changeOwner(mSettings.getOwner()));
		}
	};

	public ImData(Application application, Settings settings, IAccounts accounts, ScheduledExecutorService imExecutor) {
		mSettings = settings;
		mImExecutor = imExecutor;
		mLocalStorage = new ImLocalStorage(application, settings, accounts, imExecutor);
		// The chat repo opens for the owner current at construction; later owners arrive through
		// mOwnerObserver.
		mChatRepo = new ChatRepoImpl(application, settings.getOwner(), imExecutor);
		// Attached only after both stores exist, so a reported owner change never finds mChatRepo
		// unset.
		settings.attachWeakOwnerObserver(mOwnerObserver);
		// Each added message replaces mLastAddedMessage. An error ends the subscription after it
		// is reported, and the field then keeps its last value.
		mLastAddedDisposable = mLocalStorage.messageAdded().subscribe(
				message -> mLastAddedMessage = message,
				e -> CrashInDebug.with(TAG, e));
	}

	/**
	 * Guarded by the class lock that getInstance takes.
	 */
	private static ImData sInstance;

	/**
	 * The process-wide store, created on first use. The store itself needs only the application,
	 * settings (and their owner), accounts and the IM executor; the messaging services are accepted
	 * as the DI provider hands them.
	 */
	public static synchronized ImData getInstance(Application application, String owner, Settings settings,
												  IAccounts accounts, ScheduledExecutorService imExecutor,
												  MessagingAndPresence messagingAndPresence, Sms sms,
												  ChatRooms chatRooms, GroupChat groupChat) {
		// Later calls return the first instance and ignore all their arguments, even a different
		// owner or settings; the owner is used only in the log line.
		if (sInstance == null) {
			Log.d(TAG, "Creating store for owner " + owner);
			sInstance = new ImData(application, settings, accounts, imExecutor);
		}
		return sInstance;
	}

	/**
	 * Shutdown: stops following the settings owner and the accounts, and closes the chat room
	 * database.
	 */
	public void destroy() {
		// Detached first, so no new changeOwner task is posted once the stores start closing.
		mSettings.detachOwnerObserver(mOwnerObserver);
		mLastAddedDisposable.dispose();
		mLocalStorage.destroy();
		mChatRepo.destroy();
	}

	public ImLocalStorage getLocalStorage() {
		return mLocalStorage;
	}

	public ChatRepoImpl getChatRepo() {
		return mChatRepo;
	}

	//region Remote sync

	/**
	 * The module gets the local storage at once and every later task until it detaches.
	 */
	public void attachSyncModule(SyncModule module) {
		// The supplier returns this same mLocalStorage. initStorage runs before the module joins
		// the set, so it has storage before any task can reach it.
		module.initStorage(() -> mLocalStorage);
		mSyncModules.add(module);
	}

	public void detachSyncModule(SyncModule module) {
		mSyncModules.remove(module);
	}

	private void sync(SyncTask task) {
		// The check runs on the caller's thread, so a module attached just after it misses this
		// task.
		if (mSyncModules.isEmpty())
			return;
		mImExecutor.execute(() -> {
			// The set is read when the posted task runs: a module attached between posting and
			// running also gets the task, and one detached in between does not.
			for (SyncModule module : mSyncModules) {
				// Modules run one after another on the IM executor, in the set's iteration order.
				module.execute(task);
			}
		});
	}

	//endregion

	//region Conversations

	public ImConversationData getConversationById(long conversationId) {
		return mLocalStorage.getConversationById(conversationId);
	}

	public ImConversationData getConversationByParticipants(String participants) {
		return mLocalStorage.getConversationByParticipants(participants);
	}

	public ImConversationData getConversationByRemoteKeyAndType(String remoteKey, int type) {
		return mLocalStorage.getConversationByRemoteKeyAndType(remoteKey, type);
	}

	public List<ImConversationData> getAllConversationsByType(ChatType type) {
		return mLocalStorage.getAllConversationsByType(type.getTypeId());
	}

	/**
	 * @return the new row id, negative when the insert failed.
	 */
	public long addConversationBlocking(ImConversationData conversation) {
		// Unlike removeConversation, this hands nothing to remote sync.
		return mLocalStorage.addConversationNew(conversation);
	}

	public void updateConversation(ImConversationData conversation) {
		// Local only; no sync task is queued.
		mLocalStorage.updateConversation(conversation);
	}

	/**
	 * Removes the conversation and its messages here, and from the remote store.
	 */
	public void removeConversation(ImConversationData conversation) {
		mLocalStorage.removeConversation(conversation);
		sync(new RemoveConItem(conversation));
	}

	public Observable<ImConversationData> getConversationRemoved() {
		return mLocalStorage.conversationRemoved();
	}

	/**
	 * Ids of all one-on-one conversations and chat rooms; emits again on every change of either.
	 */
	public Flowable<Set<ConversationId>> getConversationIdsFlowable2() {
		// combineLatest emits only after both sources have emitted once, then on every emission of
		// either. For example, conversations {1, 2} and rooms {1} give OneOnOneId(1),
		// OneOnOneId(2) and ChatRoomId(1).
		return Flowable.combineLatest(
				mLocalStorage.getConversationIdsFlowable(),
				mChatRepo.getRoomIdsFlowable(),
				(conversationIds, roomIds) -> {
					Set<ConversationId> ids = new HashSet<>();
					for (Long id : conversationIds)
						ids.add(new ConversationId.OneOnOneId(id));
					for (Long id : roomIds)
						ids.add(new ConversationId.ChatRoomId(id));
					return ids;
				});
	}

	/**
	 * Signals any change of one-on-one messages, chat rooms or chat-room messages.
	 */
	public Flowable<GenericSignal> trackAll() {
		// When the owned database flowable emits a new database, switchMap drops tracking of the
		// previous one, so only the current database's messages are tracked.
		Flowable<GenericSignal> oneOnOne = mLocalStorage.getOwnedImDatabase().getFlowable()
				.switchMap(db -> db.getMessageDao().trackAllMessageChanges())
				.map(ignored -> GenericSignal.INSTANCE);
		// merge forwards signals from either side. onBackpressureLatest keeps only the newest
		// undelivered signal, which loses nothing, since every signal is the same
		// GenericSignal.INSTANCE.
		return Flowable.merge(oneOnOne, mChatRepo.trackAllChanges()).onBackpressureLatest();
	}

	/**
	 * Number of threads with unread messages: IM and SMS conversations plus chat threads.
	 */
	public Flowable<Integer> getNumberOfUnreadThreadsFlowable() {
		// Emits only after all three counts have emitted once; e.g. 2 IM, 1 SMS and 3 chat threads
		// give 6.
		return Flowable.combineLatest(
				mLocalStorage.getUnreadImThreadCountFlowable(),
				mLocalStorage.getUnreadSmsThreadCountFlowable(),
				mChatRepo.getUnreadNonCollabThreadCountFlowable(),
				(im, sms, chats) -> im + sms + chats);
	}

	//endregion

	//region Messages

	public InstantMessageData getMessageById(long id) {
		return mLocalStorage.getMessageById(id);
	}

	public InstantMessageData getMessageByExternalId(String externalId) {
		return mLocalStorage.getMessageByExternalId(externalId);
	}

	public InstantMessageData getLastMessageForConversation(long conversationId) {
		return mLocalStorage.getLastMessageForConversation(conversationId);
	}

	public List<InstantMessageData> getAllTextMessagesForConversationWithErrorStatus(long conversationId) {
		return mLocalStorage.getAllTextMessagesForConversationWithErrorStatus(conversationId);
	}

	public List<InstantMessageData> getUnfinishedFileTransfers() {
		return mLocalStorage.getUnfinishedFileTransfers();
	}

	public InstantMessageData getLastAddedMessage() {
		// Null until the first message reaches the messageAdded stream after construction.
		return mLastAddedMessage;
	}

	public Observable<InstantMessageData> getMessageAdded() {
		return mLocalStorage.messageAdded();
	}

	public Observable<List<InstantMessageData>> getMessagesAdded() {
		return mLocalStorage.messagesAdded();
	}

	/**
	 * Stores the message on the caller's thread and hands it to remote sync.
	 */
	public void addMessageBlocking(InstantMessageData message) {
		addMessageBlocking(message, true);
	}

	/**
	 * @param readyToSend false for a message held until its account can send; it is stored but not
	 *                    handed to remote sync yet.
	 */
	public void addMessageBlocking(InstantMessageData message, boolean readyToSend) {
		// The callback is a Kotlin function type, so this Java lambda must return
		// kotlin.Unit.INSTANCE; its conversationId argument is not used here.
		mLocalStorage.addMessageBlocking(message, conversationId -> {
			if (readyToSend)
				sync(new AddImItem(message));
			return kotlin.Unit.INSTANCE;
		});
	}

	public void updateMessageSynced(InstantMessageData message) {
		// Remote sync gets an AddImItem, the same task a new message gets.
		mLocalStorage.updateMessage(message);
		sync(new AddImItem(message));
	}

	public void updateMessageNotSyncedSynchronously(InstantMessageData message) {
		// Local only; nothing is handed to the sync modules.
		mLocalStorage.updateMessageSynchronously(message);
	}

	public void updateMessagesNotSynced(List<InstantMessageData> messages) {
		mLocalStorage.updateMessages(messages);
	}

	/**
	 * Deletes messages the user removed. With a remote store attached they are only flagged
	 * deleted here and the store decides (see SyncExecutor.remove); without one they are dropped.
	 */
	public void removeMessages(List<InstantMessageData> messages) {
		// An empty list returns before the sync modules are checked, so no empty RemoveImItems
		// task is ever queued.
		if (messages.isEmpty())
			return;
		if (mSyncModules.isEmpty()) {
			mLocalStorage.removeMessagesNonBlocking(messages);
		} else {
			mLocalStorage.markMessagesAsDeleted(messages);
			sync(new RemoveImItems(messages));
		}
	}

	/**
	 * Marks every unread message of the conversation read, here and on the remote store.
	 */
	public void markMessagesRead(long conversationId) {
		ImConversationData conversation = mLocalStorage.getConversationById(conversationId);
		// An unknown id only logs a warning and changes nothing.
		if (conversation == null) {
			Log.w(TAG, "markMessagesRead: no conversation " + conversationId);
			return;
		}
		// With zero unread messages it returns here, skipping both the store write and an
		// UpdateConAsSeen task.
		if (mLocalStorage.getNumberOfUnreadMessagesForConversation(conversationId) == 0)
			return;
		mLocalStorage.markMessagesRead(conversation);
		sync(new UpdateConAsSeen(conversation));
	}

	/**
	 * Stores the given messages, already marked read by the caller, and reports them seen.
	 */
	public void markMessagesRead(List<InstantMessageData> messages) {
		// An empty list returns early, so no empty UpdateImsAsSeen task is queued.
		if (messages.isEmpty())
			return;
		mLocalStorage.markMessagesRead(messages);
		sync(new UpdateImsAsSeen(messages));
	}

	//endregion

	//region Messages of either store

	public ConversationMessage getMessage(ConversationMessageId id) {
		// Any id that is not a OneOnOneId is cast to ChatRoomId, so another subtype throws
		// ClassCastException; a missing message yields null from either store.
		if (id instanceof ConversationMessageId.OneOnOneId) {
			InstantMessageData message = getMessageById(((ConversationMessageId.OneOnOneId) id).getId());
			return message == null ? null : new ConversationMessage.OneOnOne(message);
		}
		Message message = mChatRepo.getMessageByIdSynchronously(((ConversationMessageId.ChatRoomId) id).getId());
		return message == null ? null : new ConversationMessage.ChatRoom(message);
	}

	/**
	 * Stores a new message on the caller's thread; its id is set when this returns.
	 */
	public void insertSynchronously(ConversationMessage message) {
		// One-on-one messages go through addMessageBlocking and so reach remote sync; chat-room
		// messages go only to mChatRepo.
		if (message instanceof ConversationMessage.OneOnOne) {
			addMessageBlocking(((ConversationMessage.OneOnOne) message).getEntity());
		} else {
			mChatRepo.addMessage(((ConversationMessage.ChatRoom) message).getEntity());
		}
	}

	public void updateMessageSynced(ConversationMessage message) {
		// One-on-one updates also reach remote sync; chat-room updates go only to mChatRepo, as a
		// one-element list.
		if (message instanceof ConversationMessage.OneOnOne) {
			updateMessageSynced(((ConversationMessage.OneOnOne) message).getEntity());
		} else {
			mChatRepo.updateMessages(Collections.singletonList(((ConversationMessage.ChatRoom) message).getEntity()));
		}
	}

	//endregion
}
