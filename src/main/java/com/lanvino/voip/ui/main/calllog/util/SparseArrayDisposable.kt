/*
 * A Disposable that holds at most one child disposable per int key. Storing under a key disposes
 * whatever was there before, and dispose() disposes every child once and then refuses new ones.
 * Every method reads the volatile flag before taking the lock and again after, so that a racing
 * dispose is seen.
 */
package com.lanvino.voip.ui.main.calllog.util

import android.util.SparseArray

import io.reactivex.disposables.Disposable

class SparseArrayDisposable : Disposable {

    @Volatile
    private var mDisposed: Boolean = false

    private val mSparseArray = SparseArray<Disposable>()

    override fun isDisposed(): Boolean {
        return mDisposed
    }

    override fun dispose() {
        if (mDisposed)
            return
        synchronized(mSparseArray) {
            if (mDisposed)
                return
            // clear() must run before the flag is set, because clear() returns early once
            // mDisposed is true.
            clear()
            mDisposed = true
        }
    }

    fun add(key: Int, disposable: Disposable) {
        // Once disposed, an added disposable is disposed at once instead of being stored.
        if (mDisposed) {
            disposable.dispose()
            return
        }
        synchronized(mSparseArray) {
            if (mDisposed) {
                disposable.dispose()
                return
            }
            val removed = mSparseArray.get(key)
            removed?.dispose()
            mSparseArray.put(key, disposable)
        }
    }

    fun remove(key: Int) {
        if (mDisposed)
            return
        synchronized(mSparseArray) {
            if (mDisposed)
                return
            val removed = mSparseArray.get(key)
            // Disposes the child before dropping it. A key that is absent is a no-op.
            removed?.dispose()
            mSparseArray.remove(key)
        }
    }

    fun clear() {
        if (mDisposed)
            return
        synchronized(mSparseArray) {
            if (mDisposed)
                return
            for (i in 0 until mSparseArray.size()) {
                val disposable = mSparseArray.valueAt(i)
                // The null check skips any empty slots.
                disposable?.dispose()
            }
            mSparseArray.clear()
        }
    }

    fun size(): Int {
        if (mDisposed)
            // Reports 0 once disposed, whatever was stored before.
            return 0
        synchronized(mSparseArray) {
            if (mDisposed)
                return 0
            return mSparseArray.size()
        }
    }


}
