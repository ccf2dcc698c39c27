/*
 * Turns an EditText's edits into java.util.Observable notifications. The constructor attaches a
 * text watcher; each change after that calls publish, which marks the observable changed and
 * pushes the full new text to every attached observer. An observer attached later sees only edits
 * made after it joins, because the current text is not replayed.
 */
package com.lanvino.common.mdm;

import android.text.Editable;
import android.widget.EditText;

import com.lanvino.common.util.TextWatcherAdapter;

import java.util.Observable;
import java.util.Observer;

/**
 * Reports the text of a field to its observers each time it changes, so a screen can keep the
 * value (for a masked field such as a password) without reading it back from the view.
 */
public class EditTextMasker {

    /** The observable the observers see; its tag tells the fields apart. */
    public static class MaskerObservable extends Observable {
        private final String mTag;

        /**
         * Package-private, so only EditTextMasker creates these; observers get it as the
         * Observable argument of update and can read the tag from it.
         */
        MaskerObservable(String tag) {
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }

        void publish(String text) {
            // notifyObservers does nothing unless setChanged was called first, so this must come
            // just before it.
            setChanged();
            notifyObservers(text);
        }
    }

    private final MaskerObservable mObservable;

    public EditTextMasker(String tag, EditText editText) {
        mObservable = new MaskerObservable(tag);
        editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is sent each time, not the part that changed.
                mObservable.publish(s.toString());
            }
        });
    }

    /** Adds an observer; it receives each new text as the update's data. */
    public void attachObserver(Observer observer) {
        mObservable.addObserver(observer);
    }
}
