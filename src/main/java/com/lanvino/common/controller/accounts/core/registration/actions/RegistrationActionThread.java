/*
 * Per-account worker thread that takes registration actions from its own queue and passes each to
 * a handler, one at a time. While the handler reports Registering or Unregistering, the loop waits
 * up to six seconds for a StateChange only. If that wait times out with other work pending, it
 * reports a timeout. Otherwise it takes the next action of any kind. Runs of Register/Unregister
 * requests collapse so only the last one queued executes. A Destroy action ends the loop and drops
 * the handler and queue.
 */
package com.lanvino.common.controller.accounts.core.registration.actions;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;

import java.util.concurrent.TimeUnit;

public class RegistrationActionThread extends Thread {

    // **************************************
    // ********** Class Constants ***********
    // **************************************

    private static final String TAG = "RegistrationActionThread";
    /**
     * Seconds the loop waits for a StateChange while a transition is in progress.
     */
    private static final int STATE_CHANGE_TIMEOUT = 6;


    // *********************************
    // ********** Member Data **********
    // *********************************

    private IRegistrationActionHandler mHandler;
    private RegistrationActionBlockingQueue<RegistrationAction> mQueue;

    // ************************************
    // ********** Construction ************
    // ************************************

    public RegistrationActionThread(IRegistrationActionHandler handler, String accId) {
        // The account id becomes the thread's name.
        super(accId);
        mHandler = handler;
        mQueue = new RegistrationActionBlockingQueue<RegistrationAction>();
    }

    // ***************************************
    // ********** Thread Overrides ***********
    // ***************************************

    @Override
    public void run() {
        try {
            // Wait for first state to be set
            while(mHandler.getState() == null) {
                // Rechecked every 10 ms, because the state decides which kind of wait the main
                // loop uses.
                sleep(10);
            }

            while(!isInterrupted()) {
                RegistrationAction action;
                // During a transition only state-change actions are read, so Create, Register and
                // the rest wait until the transition ends.
                if(mHandler.getState() == ERegistrationState.Registering || mHandler.getState() == ERegistrationState.Unregistering){
                    action = mQueue.pollStateChange(STATE_CHANGE_TIMEOUT, TimeUnit.SECONDS);
                    if(action == null){
                        // A timeout is reported only when other actions are waiting; with nothing
                        // queued the loop simply waits again.
                        if(mQueue.peek()!= null){
                            mHandler.stateChangeTimeout();
                        }
                        continue;
                    }
                } else {
                    action = mQueue.take();
                }
                if(action != null){
                    switch(action.getAction()) {
                    case Create:
                        mHandler.createAction(action);
                        break;
                    case Register:
                        final RegistrationAction nextActionRegister = mQueue.peek();
                        // Skipped if the next queued action is another Register or Unregister, or
                        // if the state is already Registered. Example: queue Register, Unregister,
                        // Register. The first sees Unregister next and is skipped, the second sees
                        // Register and is skipped, and only the last runs.
                        if (nextActionRegister != null && (nextActionRegister.getAction() == ERegistrationAction.Register || nextActionRegister.getAction() == ERegistrationAction.Unregister)
                                || mHandler.getState() == ERegistrationState.Registered) {
                            // skip registration
                            break;
                        }
                        mHandler.registerAction(action);
                        break;
                    case Unregister:
                        final RegistrationAction nextActionUnregister = mQueue.peek();
                        // Same collapsing as Register. Otherwise it is skipped only when the state
                        // is already Unregistered.
                        if(nextActionUnregister != null && (nextActionUnregister.getAction() == ERegistrationAction.Register || nextActionUnregister.getAction() == ERegistrationAction.Unregister)){
                            AccountsLog.d(TAG, "Skipping : " + action.getAction().name() + " as next is " + nextActionUnregister.getAction().name() + ".");
                            // skip it
                            break;
                        }else if(mHandler.getState() == ERegistrationState.Unregistered){
                            // if already unregistered do nothing
                            AccountsLog.d(TAG, "Already unregistered, do nothing." );
                            break;
                        }
                        mHandler.unregisterAction(action);
                        break;
                    case Delete:
                        mHandler.deleteAction(action);
                        break;
                    case Destroy:
                        mHandler.destroyAction(action);
                        // After this the handler and queue are gone. interrupt() makes
                        // isInterrupted() true, so the while loop exits instead of touching them
                        // again.
                        mHandler = null;
                        interrupt();
                        mQueue.clear();
                        mQueue = null;
                        break;
                    case StateChange:
                        mHandler.stateChangeAction(action);
                        break;
                    default:
                        AccountsLog.w(TAG, "Unknown action: " + action.getAction().name());
                        break;
                    }
                }
            }

        } catch (InterruptedException e) {
            // Ignore
        }
    }

    // **********************************
    // ********** Public API ************
    // **********************************

    public void put(RegistrationAction action) {
        // Queues without waiting; the action is handled later on this thread.
        mQueue.put(action);
    }

    public RegistrationAction peek() {
        return mQueue.peek();
    }

}
