/*
 * Keeps back-navigation history for pager screens split by screen set: one stack of screens per
 * set ordinal, plus a main stack recording which set each push went to. push adds the ordinal to
 * the main stack and the screen to that set's stack. pop reads the ordinal back first and pops
 * from that set, so screens return in overall push order across all sets. peek shows the last
 * pushed screen, while peekAllInteractive reports the top screen of every set at once. saveState
 * and restoreState hand over the stack objects themselves.
 */
package com.lanvino.common.uiframework.screens;

import android.util.SparseArray;

import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.util.Log;

import java.util.Arrays;
import java.util.Stack;

public class PagerBackStack 
{
	private final static String TAG = "PagerBackStack";
	
	/**
	 * Set ordinals in push order; each successful push adds one entry here and one screen to the
	 * matching set stack.
	 */
	private Stack<Integer> mStack = new Stack<Integer>();
	private SparseArray<Stack<IScreenEnum>> mStackMap = new SparseArray<Stack<IScreenEnum>>();
	
	/**
	 * Creates empty stacks for ordinals 0 to maxScreenSetCount-1 up front, so peekAllInteractive
	 * has one slot per set even before any push; for example, 3 gives slots for sets 0, 1 and 2.
	 */
	public PagerBackStack(int maxScreenSetCount) {
		for (int i = 0; i < maxScreenSetCount; i++)
		{
			getStack(i);
		}
	}
	
	private Stack<IScreenEnum> getStack(int index)
	{
		Stack<IScreenEnum> stack = mStackMap.get(index);
		if (stack == null)
		{
			stack = new Stack<IScreenEnum>();
			mStackMap.put(index, stack);
		}
		return stack;
	}
	
	public void push(IScreenEnum ise)
	{
		// Pushing the screen already on top does nothing, so repeated navigation to the same
		// screen adds no extra back step; with an empty history peek gives null and the push goes
		// ahead.
		if (ise.equals(peek()))
		{
			debug("Already on stack: " + ise.name());
			return;
		}
		
		// An ordinal outside the constructor's range still works, because getStack creates its
		// stack on first use.
		int ordinal = ise.getScreenSet().ordinal();
		mStack.push(ordinal);
		debug("Pushing " + ise.name() + " to stack " + ordinal);
		getStack(ordinal).push(ise);
	}
	
	public IScreenEnum pop()
	{
		if (mStack.empty())
		{
			debug("Main stack is empty, popping null");
			return null;
		}
		
		// The last recorded ordinal picks the set to pop from; for example, pushes A (set 0), B
		// (set 1) and C (set 0) pop as C, B, A.
		int i = mStack.pop();
		Stack<IScreenEnum> stack = mStackMap.get(i); 
		
		if (stack.empty())
		{
			debug("Page stack is empty, popping null");
			return null;
		}
		
		IScreenEnum ise = stack.pop();
		Log.d(TAG, "Popped " + ise.name() + " from stack " + i);
		return ise;
	}
	
	public IScreenEnum peek()
	{
		if (mStack.empty())
		{
			debug("Main stack is empty, peeking null");
			return null;
		}
		
		int i = mStack.peek();
		IScreenEnum ise =  mStackMap.get(i).peek();
		debug("Peeking " + (ise == null ? "null" : ise.name()) + " from stack " + i);
		return ise;
	}
	
	/**
	 * Slots follow the sorted set ordinals, with null for a set whose stack is empty; for example,
	 * sets 0 to 2 with only set 1 used give [null, X, null]. With no history at all it returns
	 * null rather than an array.
	 */
	public IScreenEnum[] peekAllInteractive() {
        if (mStack.empty()) {
            debug("Main stack is empty, peeking null interactive screens");
            return null;
        }

        int size = mStackMap.size();

        int[] keys = new int[size];
        for (int i = 0; i < mStackMap.size(); i++) {
            keys[i] = mStackMap.keyAt(i);
        }
        Arrays.sort(keys);

        IScreenEnum[] ess = new IScreenEnum[size];
        for (int i = 0; i < size; i++) {
            Stack<IScreenEnum> pagerstack = getStack(keys[i]);
            if (pagerstack.empty()) {
                ess[i] = null;
            } else {
                ess[i] = pagerstack.peek();
            }
        }

        return ess;
    }
	
	public boolean isEmpty()
	{
		return mStack.isEmpty();
	}
	
	/**
	 * This empties the page stacks but keeps them, so every set ordinal still has its stack.
	 */
	public void clear()
	{
		mStack.clear();
		for (int i = 0; i < mStackMap.size(); i++)
		{
			mStackMap.valueAt(i).clear();
		}
	}
	
	private void debug(String message) 
	{
		if ( ClientConfig.get().isDebugMode() ) 
		{
			Log.d(TAG, message);
		}
	}

    /**
     * The state refers to the live stacks, not copies, so later pushes and pops also change what
     * it holds.
     */
    public PagerBackStackState saveState() {
        return new PagerBackStackState(mStack, mStackMap);
    }

    /**
     * A null state leaves the current history in place.
     */
    public void restoreState(PagerBackStackState restored) {
        if(restored != null) {
            mStack = restored.stateStack;
            mStackMap = restored.stateStackMap;
        }
    }

    public static class PagerBackStackState {
        Stack<Integer> stateStack;
        SparseArray<Stack<IScreenEnum>> stateStackMap;

        public PagerBackStackState(Stack<Integer> stateStack, SparseArray<Stack<IScreenEnum>> stateStackMap) {
            this.stateStack = stateStack;
            this.stateStackMap = stateStackMap;
        }
    }
}
