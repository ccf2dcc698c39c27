/*
 * Every SDK conversation callback funnels into dispatch with two lambdas. One asks a filter about
 * the event and the sender's handle; the other calls the same callback on a handler. A new event
 * type therefore needs one more method here and one more overload in SipCallEventFilter. The
 * registries are concurrent collections, so handlers can be added or removed from other threads,
 * or by a handler during delivery, without breaking the loop in progress. A handler kept in
 * several registries receives the event once per registry.
 */
package com.lanvino.common.sdkwrapper.telephony.listener;

import com.lanvino.common.sdkwrapper.telephony.filter.SipCallEventFilter;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.handler.SipConversationHandler;
import com.rendator.sdk.pb.Conversation.ConversationEvents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversation handler of one SIP account: hands each conversation event to the global
 * listeners, to the listeners whose filter accepts it, and - when no filtered listener took it -
 * to the default listeners. Features extend it for their own per-call handlers.
 */
public class SipCallListener implements SipConversationHandler {

	/**
	 * Keyed by handler, so registering the same handler again replaces its filter instead of
	 * adding a second entry. Iteration order is not insertion order, so filtered handlers are
	 * called in no fixed order. A null handler or filter makes put throw NullPointerException.
	 */
	private final Map<SipConversationHandler, SipCallEventFilter> mListeners = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write: each add copies the array, and dispatch iterates over a snapshot, so a
	 * handler that unregisters itself mid-delivery does not disturb the loop.
	 */
	private final CopyOnWriteArrayList<SipConversationHandler> mDefaultListeners = new CopyOnWriteArrayList<>();
	/**
	 * Same structure as the default list, iterated first in dispatch.
	 */
	private final CopyOnWriteArrayList<SipConversationHandler> mGlobalListeners = new CopyOnWriteArrayList<>();

	/** Receives the events that no filtered listener accepts. */
	public void addDefaultConversationListener(SipConversationHandler handler) {
		// addIfAbsent compares with equals, so adding the same handler twice has no extra effect
		// and it is still called once per event.
		mDefaultListeners.addIfAbsent(handler);
	}

	/** Receives every event, before the others. */
	public void addGlobalConversationListener(SipConversationHandler handler) {
		mGlobalListeners.addIfAbsent(handler);
	}

	/** Receives the events its filter accepts. */
	public void addConversationListener(SipConversationHandler handler, SipCallEventFilter filter) {
		// A handler already in the default or global list is not taken out of it; it then receives
		// matching events twice.
		mListeners.put(handler, filter);
	}

	/**
	 * Clears every default listener at once; a single one is removed through
	 * removeConversationListener.
	 */
	public void removeDefaultConversationListener() {
		mDefaultListeners.clear();
	}

	/**
	 * Likewise clears all global listeners.
	 */
	public void removeGlobalConversationListener() {
		mGlobalListeners.clear();
	}

	/**
	 * Removes the handler from all three registries, so the caller need not know where it was
	 * added; registries without it are left as they are.
	 */
	public void removeConversationListener(SipConversationHandler handler) {
		mListeners.remove(handler);
		mDefaultListeners.remove(handler);
		mGlobalListeners.remove(handler);
	}

	/**
	 * Binds one event and its conversation id to a filter check, so dispatch can ask every filter
	 * without knowing the event type.
	 */
	private interface Accept {
		boolean accept(SipCallEventFilter filter);
	}

	/**
	 * Binds the sender and event to the handler method of the same event type.
	 */
	private interface Deliver {
		void deliver(SipConversationHandler handler);
	}

	/**
	 * Worked case: with global handler G, filtered handlers A (accepts) and B (rejects) and
	 * default handler D, a hold event reaches G, then A; D is skipped because A accepted. If A and
	 * B both reject, the event reaches G, then D.
	 */
	private void dispatch(Accept accept, Deliver deliver) {
		for (SipConversationHandler handler : mGlobalListeners) {
			deliver.deliver(handler);
		}
		// Stays false when no filtered handler is registered, so the default listeners then always
		// get the event.
		boolean accepted = false;
		for (Map.Entry<SipConversationHandler, SipCallEventFilter> entry : mListeners.entrySet()) {
			// An exception thrown by a filter or handler propagates out of dispatch and stops
			// delivery of this event to the handlers not yet reached.
			if (accept.accept(entry.getValue())) {
				accepted = true;
				deliver.deliver(entry.getKey());
			}
		}
		if (!accepted) {
			for (SipConversationHandler handler : mDefaultListeners) {
				deliver.deliver(handler);
			}
		}
	}

	@Override
	public void onBroadsoftHoldEvent(SipConversation sender, ConversationEvents.BroadsoftHoldEvent event) {
		// Every callback below has this shape: the filter receives the event and sender.handle()
		// as convId, and the handler's method of the same name receives the original sender and
		// event.
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onBroadsoftHoldEvent(sender, event));
	}

	@Override
	public void onBroadsoftTalkEvent(SipConversation sender, ConversationEvents.BroadsoftTalkEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onBroadsoftTalkEvent(sender, event));
	}

	@Override
	public void onConversationAdornmentEvent(SipConversation sender, ConversationEvents.ConversationAdornmentEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationAdornmentEvent(sender, event));
	}

	@Override
	public void onConversationEndedEvent(SipConversation sender, ConversationEvents.ConversationEndedEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationEndedEvent(sender, event));
	}

	@Override
	public void onConversationMediaChangeRequestEvent(SipConversation sender, ConversationEvents.ConversationMediaChangeRequestEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationMediaChangeRequestEvent(sender, event));
	}

	@Override
	public void onConversationMediaChangedEvent(SipConversation sender, ConversationEvents.ConversationMediaChangedEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationMediaChangedEvent(sender, event));
	}

	@Override
	public void onConversationStateChangeRequestEvent(SipConversation sender, ConversationEvents.ConversationStateChangeRequestEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationStateChangeRequestEvent(sender, event));
	}

	@Override
	public void onConversationStateChangedEvent(SipConversation sender, ConversationEvents.ConversationStateChangedEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationStateChangedEvent(sender, event));
	}

	@Override
	public void onConversationStatisticsUpdatedEvent(SipConversation sender, ConversationEvents.ConversationStatisticsUpdatedEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onConversationStatisticsUpdatedEvent(sender, event));
	}

	@Override
	public void onHangupRequestEvent(SipConversation sender, ConversationEvents.HangupRequestEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onHangupRequestEvent(sender, event));
	}

	@Override
	public void onNewConversationEvent(SipConversation sender, ConversationEvents.NewConversationEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onNewConversationEvent(sender, event));
	}

	@Override
	public void onRedirectRequestEvent(SipConversation sender, ConversationEvents.RedirectRequestEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onRedirectRequestEvent(sender, event));
	}

	@Override
	public void onTargetChangeRequestEvent(SipConversation sender, ConversationEvents.TargetChangeRequestEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onTargetChangeRequestEvent(sender, event));
	}

	@Override
	public void onTransferProgressEvent(SipConversation sender, ConversationEvents.TransferProgressEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onTransferProgressEvent(sender, event));
	}

	@Override
	public void onTransferRequestEvent(SipConversation sender, ConversationEvents.TransferRequestEvent event) {
		dispatch(f -> f.accept(event, sender.handle()), h -> h.onTransferRequestEvent(sender, event));
	}
}
