/*
 * Unbounded blocking queue that keeps StateChange actions in a separate deque and hands them out
 * before every other action. One fair lock guards all state. Each offer signals a general
 * condition and, for StateChange, a second condition. That lets general takers (take, timed poll)
 * and state-change-only takers (takeStateChange, pollStateChange) wait independently. General
 * removal empties the state-change deque first and then the other deque, so arrival order holds
 * within each kind but not across them. Nothing limits capacity, so put and offer never wait.
 */
package com.lanvino.common.controller.accounts.core.registration.actions;

import java.util.AbstractQueue;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RegistrationActionBlockingQueue<E extends RegistrationAction> extends AbstractQueue<E> implements BlockingQueue<E> {
    /**
     * Every action other than StateChange, in the order offered.
     */
    private Deque<E> mActions = new ArrayDeque<E>();
    /**
     * StateChange actions only; every general read drains this before mActions.
     */
    private Deque<E> mStateChangeActions = new ArrayDeque<E>();
    /**
     * Fair lock, so waiting threads get it roughly in the order they asked; it guards both deques
     * and both conditions.
     */
    private ReentrantLock mLock = new ReentrantLock(true);
    /**
     * Signalled on every offer, whatever the kind, to wake take and the timed poll.
     */
    private Condition mHasAction = mLock.newCondition();
    /**
     * Signalled only when a StateChange arrives, so takeStateChange and pollStateChange ignore
     * other traffic.
     */
    private Condition mHasStateChangeAction = mLock.newCondition();

    public int size() {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            return mActions.size() + mStateChangeActions.size();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * @throws NullPointerException if the specified element is null
     */
    public void put(E e) {
        // Never waits, because the queue has no capacity limit.
        offer(e);
    }

    /**
     * @throws NullPointerException if the specified element is null
     */
    public boolean offer(E e) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            // A null element throws NullPointerException here, before either deque changes; the
            // finally block still releases the lock.
            if (e.getAction() == ERegistrationAction.StateChange){
                mStateChangeActions.offer(e);
                // signal wakes one state-change waiter at most; the general condition is signalled
                // as well below.
                mHasStateChangeAction.signal();
            } else {
                mActions.offer(e);
            }
            // Signalled for both kinds, since general takers also consume StateChange actions.
            mHasAction.signal();
        } finally {
            lock.unlock();
        }
        // Always true, as ArrayDeque grows as needed.
        return true;
    }

    /**
     * @throws NullPointerException {@inheritDoc}
     */
    public boolean offer(E e, long timeout, TimeUnit unit) {
        // The timeout is ignored, because offering never has to wait for space.
        return offer(e);
    }
    
    public E poll() {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            return pollInternal();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Caller must hold the lock. Example: with StateChange S1 and Register R1 queued, the first
     * call returns S1, the next R1, then null.
     */
    private E pollInternal() {
        if (!mStateChangeActions.isEmpty()) {
            return mStateChangeActions.poll();
        }
        return mActions.poll();
    }
    
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.mLock;
        // Interruptible acquisition: an interrupt while waiting for the lock throws
        // InterruptedException instead of blocking on.
        lock.lockInterruptibly();
        try {
            for (;;) {
                E x = pollInternal();
                if (x != null)
                    return x;
                // A zero or negative timeout makes this a single attempt that never waits.
                if (nanos <= 0)
                    return null;
                // awaitNanos returns the time still left, so a spurious or lost-race wakeup loops
                // back without stretching the total wait. For example, 6 s requested and woken
                // after 2 s leaves 4 s.
                nanos = mHasAction.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * @throws NullPointerException {@inheritDoc}
     * @throws IllegalArgumentException {@inheritDoc}
     */
    public int drainTo(Collection<? super E> c) {
        // Draining into itself is refused, as the BlockingQueue contract requires.
        if (c == this)
            throw new IllegalArgumentException();
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            int n = 0;
            E e;
            while ( (e = pollInternal()) != null) {
                c.add(e);
                ++n;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @throws NullPointerException {@inheritDoc}
     * @throws IllegalArgumentException {@inheritDoc}
     */
    public int drainTo(Collection<? super E> c, int maxElements) {
        if (c == this)
            throw new IllegalArgumentException();
        if (maxElements <= 0)
            return 0;
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            int n = 0;
            E e;
            // n is checked before polling so that, once the limit is reached, no extra element is
            // removed and then dropped.
            while (n < maxElements && (e = pollInternal()) != null) {
                c.add(e);
                ++n;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    public E take() throws InterruptedException {
        final ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            // Waits with no time limit. The loop rechecks after every wakeup because another taker
            // may already have removed the element.
            for (;;) {
                E x = pollInternal();
                if (x != null)
                    return x;
                else
                    mHasAction.await();
            }
        } finally {
            lock.unlock();
        }
    }

    public E pollStateChange(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        final ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            for (;;) {
                // Reads only StateChange actions; other queued actions stay where they are.
                E x = mStateChangeActions.poll();
                if (x != null)
                    return x;
                if (nanos <= 0)
                    return null;
                // Waits on the state-change condition, so newly offered non-StateChange actions do
                // not wake this caller.
                nanos = mHasStateChangeAction.awaitNanos(nanos);
            }
        } finally {
            lock.unlock();
        }
    }

    public E takeStateChange() throws InterruptedException {
        final ReentrantLock lock = this.mLock;
        lock.lockInterruptibly();
        try {
            for (;;) {
                E x = mStateChangeActions.poll();
                if (x != null)
                    return x;
                else
                    mHasStateChangeAction.await();
            }
        } finally {
            lock.unlock();
        }
    }

    public E peek() {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            // Uses the same order as pollInternal, so peek shows exactly the element the next
            // general poll would remove.
            if(!mStateChangeActions.isEmpty()){
                return mStateChangeActions.peek();
            }
            return mActions.peek();
        } finally {
            lock.unlock();
        }
    }

    public int remainingCapacity() {
        // No limit, reported as Integer.MAX_VALUE following the BlockingQueue convention.
        return Integer.MAX_VALUE;
    }

    public boolean contains(Object o) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            return mStateChangeActions.contains(o) || mActions.contains(o);
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(Object o) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            // Short-circuits, so at most one occurrence is removed: from the state-change deque if
            // found there, otherwise from mActions.
            return mStateChangeActions.remove(o) || mActions.remove(o);
        } finally {
            lock.unlock();
        }
    }

    public boolean removeAll(Collection<?> c) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            // Both removals run before the results are combined, so neither deque is skipped; the
            // result is true if either changed.
            boolean ret1 = mStateChangeActions.removeAll(c);
            boolean ret2 = mActions.removeAll(c);
            return ret1 || ret2;
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            mStateChangeActions.clear();
            mActions.clear();
        } finally {
            lock.unlock();
        }
    }

    public Iterator<E> iterator() {
        //when you will need iterator remember to implement more elegant iterator since this is undefined
        return null;
    }

}
