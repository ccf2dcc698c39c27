/*
 * A search bar view that opens with a reveal animation and the soft keyboard, and closes with a
 * hide animation. While it is attached, a text watcher trims each change and reports it to the
 * EventHandler, either at once or after a quiet interval. open attaches the watcher and editor
 * listener, and close removes them. Open state is pushed into a subject exposed as an observable.
 * saveState and restoreState carry the open flag, text, selection and clear-on-close flag in a
 * Bundle.
 */
package com.lanvino.common.uireusable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvino.common.R;
import com.lanvino.common.customelements.internal.AnimationUtils;
import com.lanvino.common.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class CustomSearchView extends RelativeLayout implements View.OnClickListener {
	
	private static final String TAG = "CustomSearchView";
	private static final String KEY_SEARCH_OPENED = "SEARCH_OPENED";
	private static final String KEY_SEARCH_TEXT = "SEARCH_TEXT";
	private static final String KEY_SEARCH_SELECTION_START = "SEARCH_SELECTION_START";
	private static final String KEY_SEARCH_SELECTION_END = "SEARCH_SELECTION_END";
	private static final String KEY_CLEAR_FILTER_ON_CLOSE = "KEY_CLEAR_FILTER_ON_CLOSE";
    /**
     * open returns early while this is true; close clears it before anything else.
     */
    boolean mOpen;
    /**
     * When true, close empties the box, and the still-attached watcher then reports an empty
     * search.
     */
    boolean mClearFilterOnClose = true;
    private Handler mDelayedSearchHandler = new Handler(Looper.getMainLooper());
    private Handler mKeyboardHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero means each text change is reported at once.
     */
    private int mDelayedSearchInterval = 0;
    /**
     * Posted 250 ms after open; it focuses the box and shows the keyboard, and any exception it
     * raises is caught and ignored.
     */
    private Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((getContext() != null) && (mSearchBox != null)) {
                    mSearchBox.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchBox, 1);
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Commits the pending trimmed text as the current search string and reports it; without an
     * event handler neither string changes.
     */
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Set Search: " + mTemporarySearchString);
            if (mEventHandler != null){
                mSearchString = mTemporarySearchString;
                mTemporarySearchString = "";
                mEventHandler.searchFor(mSearchString);
            }
        }
    };
    private String mSearchString;
    private String mTemporarySearchString;
    private ImageView mSearchClear;
    private EventHandler mEventHandler;
    private EditText mSearchBox;
    private final TextWatcher mSearchWatcher = new TextWatcher(){
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newValue = s.toString();
            // Text equal to the committed string is not reported again; the check uses the
            // untrimmed text, so "abc " after "abc" is reported again as "abc".
            if(newValue.equals(mSearchString))
                return;
            updateClearButtonVisibility(newValue);
            mTemporarySearchString = newValue.trim();
            Log.d(TAG, "Search string: " + mTemporarySearchString);
            // Each change cancels the pending report; with a 300 ms interval, typing a, b, c less
            // than 300 ms apart gives one report of "abc" 300 ms after the last key. Empty text,
            // or a closed view, reports at once.
            mDelayedSearchHandler.removeCallbacks(mSearchRunnable);
            if ((mDelayedSearchInterval > 0) && mOpen && (newValue.length() != 0))
                mDelayedSearchHandler.postDelayed(mSearchRunnable, mDelayedSearchInterval);
            else
                mSearchRunnable.run();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * The search key only hides the keyboard and consumes the action; it does not report the text
     * itself.
     */
    private final TextView.OnEditorActionListener mOnEditorActionListener = (v, actionId, event) -> {
        boolean handled = false;
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            hideKeyboard();
            handled = true;
        }
        return handled;
    };
    /**
     * Starts at false; toSerialized allows onNext to be called from more than one thread.
     */
    private Subject<Boolean> mIsOpenSubject = BehaviorSubject.createDefault(false).toSerialized();

    public CustomSearchView(Context context) {
        super(context);
        init();
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        initViews();
        AnimationUtils.clear();
    }

    /**
     * Interval between reporting each keypress to the filtering code.
     * The search gets activated after this many milliseconds of SILENCE, ie
     * each time a key is typed the waiting timing restarts.
     *
     * @param milliseconds delay or zero for no delay
     */
    public void setDelayedSearchInterval(int milliseconds) {
        mDelayedSearchInterval = milliseconds;
    }

    public void updateClearButtonVisibility(String s) {
        if(mSearchClear != null) {
            mSearchClear.setVisibility(TextUtils.isEmpty(s) ? INVISIBLE : VISIBLE);
        }
    }
    
    public void open(boolean clearFilterOnClose)
    {
        if (mOpen)
            return;

        mOpen = true;

        // The reveal runs only when the view is not visible and is centred at 70% of the width and
        // half the height; for example, a 1000x120 view reveals from (700, 60).
        if (getVisibility() != VISIBLE) {
            int cx = (int) (getWidth() * 0.7f);
            int cy = getHeight() / 2;

            AnimationUtils.revealShowView(this, new Point(cx, cy));
        }
        mKeyboardHandler.postDelayed(mShowKeyboardRunnable, 250);
        if(mSearchBox != null) {
            mSearchBox.setOnEditorActionListener(mOnEditorActionListener);
            // Removing before adding keeps the watcher from being attached twice.
            mSearchBox.removeTextChangedListener(mSearchWatcher);
            mSearchBox.addTextChangedListener(mSearchWatcher);
        }
        if (mEventHandler != null){
            mEventHandler.onOpened();
        }
        // Stored only on a real open; a call while already open keeps the earlier value.
        mClearFilterOnClose = clearFilterOnClose;
        mIsOpenSubject.onNext(mOpen);
    }

    public boolean isOpen()
    {
    	return mOpen;
    }

    public void close()
    {
        // Clearing the flag first means that emptying the box below is reported at once instead of
        // being posted with a delay.
        mOpen = false;

        // Cancels a keyboard show or delayed search that is still waiting, so neither fires after
        // closing.
        mKeyboardHandler.removeCallbacks(mShowKeyboardRunnable);
        mDelayedSearchHandler.removeCallbacks(mSearchRunnable);

        if (getContext() == null) return;
        
        if (getVisibility() == VISIBLE) {
        	// Emptying the box here goes through the still-attached watcher, which reports an
        	// empty search before the watcher is removed below.
        	if (mSearchBox != null && !mSearchBox.getText().toString().isEmpty() && mClearFilterOnClose) {
                mSearchBox.setText("");
            }
            int cx = (int) (getWidth() * 0.7f);
            int cy = getHeight() / 2;

            AnimationUtils.revealHideView(this, new Point(cx, cy));
        }
        mSearchBox.removeTextChangedListener(mSearchWatcher);
        mSearchBox.setOnEditorActionListener(null);
        hideKeyboard();
        if (mEventHandler != null)
            mEventHandler.onClosed();

        mIsOpenSubject.onNext(mOpen);
    }

    /**
     * The handler is told first and then the box is emptied; without a handler the box is left as
     * it is.
     */
    private void clear(){
    	if (mEventHandler != null){
    		mEventHandler.onClear();
            mSearchBox.setText("");
        }
    }

    public String getSearchString()
    {
    	return mSearchString;
    }

    /**
     * Reflects the committed search string, not the box text, which can differ while a delayed
     * search is pending.
     */
    public boolean isEmpty() {
        return ((mSearchString == null) || (mSearchString.isEmpty()));
    }

    public Bundle saveState() {
        Bundle outState = new Bundle(4);
        outState.putBoolean(KEY_SEARCH_OPENED, mOpen);
        outState.putString(KEY_SEARCH_TEXT, mSearchBox.getText().toString());
        outState.putInt(KEY_SEARCH_SELECTION_START, mSearchBox.getSelectionStart());
        outState.putInt(KEY_SEARCH_SELECTION_END, mSearchBox.getSelectionEnd());
        outState.putBoolean(KEY_CLEAR_FILTER_ON_CLOSE, mClearFilterOnClose);
        return outState;
    }

    public void restoreState(Bundle state) {
        if (state == null)
            return;
        // A missing key gives false, while a new view starts with true.
        mClearFilterOnClose = state.getBoolean(KEY_CLEAR_FILTER_ON_CLOSE, false);
        if ( state.getBoolean(KEY_SEARCH_OPENED, false) ) {
            mOpen = false; // If we are restoring from opened state, the open() call will check for it
            open(mClearFilterOnClose);
            // open already emitted true; this repeat is dropped for subscribers of
            // getIsOpenObservable by distinctUntilChanged.
            mIsOpenSubject.onNext(mOpen);
        }
        String text = state.getString(KEY_SEARCH_TEXT, "");
        // If open was called above, the watcher is attached and the restored text is reported as a
        // search, after the delay if one is set.
        mSearchBox.setText(text);
        int start = state.getInt(KEY_SEARCH_SELECTION_START, 0);
        int end = state.getInt(KEY_SEARCH_SELECTION_END, 0);
        mSearchBox.setSelection(start, end);
        updateClearButtonVisibility(text);
    }
    
    /**
     * Sets the text without reporting it by detaching the watcher around setText, so mSearchString
     * is unchanged, and moves the cursor to the end. The watcher is attached again afterwards even
     * if the view is closed.
     */
    public void setSearchString(String searchString) {
        mSearchBox.removeTextChangedListener(mSearchWatcher);
        mSearchBox.setText(searchString);
        mSearchBox.setSelection(mSearchBox.getText().length());
        mSearchBox.addTextChangedListener(mSearchWatcher);
        updateClearButtonVisibility(searchString);
    }
    
    private void hideKeyboard() {
        Log.d(TAG, "Hiding keyboard.");
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchBox.getApplicationWindowToken(), 0);
        }
    }

    private void initViews() {
        View sv = inflate(getContext(), R.layout.search_elevated, this);
        mSearchBox = (EditText) sv.findViewById(R.id.search_elevated_box);
        mSearchClear = (ImageView) sv.findViewById(R.id.search_elevated_clear);

        mSearchBox.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        sv.findViewById(R.id.search_elevated_back).setOnClickListener(this);
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.mEventHandler = eventHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the search but still passes the event to the superclass, so it is not
        // consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_elevated_back) {
            close();
        } else if (id == R.id.search_elevated_clear) {
            if (!mSearchBox.getText().toString().isEmpty()){
                mSearchBox.setText("");
            }
            if(mSearchClear != null){
                mSearchClear.setVisibility(View.GONE);
            }
            hideKeyboard();
            clear();
        }
    }
    
	/**
	 * onOpened and onClosed follow open and close, searchFor receives the trimmed text, and
	 * onClear follows the clear button.
	 */
	public interface EventHandler {
        void onOpened();
        void searchFor(String command);
        void onClosed();
        void onClear();
	}

    /**
     * Subscribers get the current state at once, since the subject is a BehaviorSubject, and after
     * that only changes.
     */
    public Observable<Boolean> getIsOpenObservable() {
        return mIsOpenSubject.distinctUntilChanged();
    }
}
