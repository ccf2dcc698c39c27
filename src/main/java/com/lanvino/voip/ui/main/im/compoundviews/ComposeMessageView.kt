/*
 * Implements a message-entry bar with three layouts: collapsed to one line, partially expanded
 * with the action row and up to five lines, and full screen. Focus, clicks, back presses and a
 * keyboard-closed signal all lead into transitionInto, which picks the helper methods that rewrite
 * the ConstraintSet; the helpers, not transitionInto, record the new state. Action buttons ask an
 * ActionsController for a panel view, which is shown in a one-view container tagged with the
 * action id. Text edits drive an optional SMS length counter and are passed on to an outside
 * TextWatcher. saveInstanceState and restoreInstanceState carry the layout state, focus, selection
 * and open action through a parcel.
 */
package com.lanvino.voip.ui.main.im.compoundviews

import android.content.Context
import android.content.res.Configuration
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import kotlin.math.min

class ComposeMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr),
    View.OnFocusChangeListener, View.OnClickListener, TextWatcher {

    /**
     * Current layout, changed only by the expand, collapse and partial-layout helpers, so it
     * always names the layout last applied.
     */
    private var state = InputState.COLLAPSED

    enum class InputState {
        COLLAPSED,
        PARTIALLY_EXPANDED,
        FULLY_EXPANDED
    }

    /**
     * Host callbacks for the action row: onActionClicked returns the panel view to show, or null
     * to show nothing; onActionVisibilityCheck returns null to leave a button as it is;
     * onActionShown runs after a panel has been added.
     */
    interface ActionsController {
        fun onActionClicked(actionId: Int): View?
        fun onActionVisibilityCheck(actionId: Int): Boolean?
        fun onActionShown()
    }

    internal val compose: MultiAutoCompleteTextView
    private val send: ImageView
    private val counter: TextView
    private val expand: ImageButton
    private val defaultSet: ConstraintSet
    private val input: LinearLayoutCompat
    private val actions: LinearLayoutCompat
    private val actionContainer: FrameLayout

    var actionCtrl: ActionsController? = null
    var textWatcher: TextWatcher? = null
    var clickListener: OnClickListener? = null
    /**
     * The setter sets the counter's visibility before storing the flag, so the counter keeps its
     * old text until the next edit runs onTextChanged.
     */
    var useSMSCharacterCounter = false
        set(value) {
            counter.visibility = if (value) View.VISIBLE else View.INVISIBLE
            field = value
        }

    var maxSMSCharacterCount = 160
    var minCharCountVisibilityThreshold = 40

    init {
        inflate(context, R.layout.compose_message_view, this)

        // Cloned right after inflation, before any change, so it holds the collapsed constraints
        // that collapsePartiallyExpandedInput puts back.
        defaultSet = ConstraintSet()
        defaultSet.clone(this)

        input = findViewById(R.id.input_container)
        actions = findViewById(R.id.actions_container)
        // Every button in the action row reports to onClick, which tells them apart from expand
        // and send by whether they are children of the row.
        for (i in 0 until actions.childCount) {
            val child = actions.getChildAt(i)
            child.setOnClickListener(this)
        }
        actionContainer = findViewById(R.id.action_view_container)

        send = findViewById(R.id.send_message)
        send.setOnClickListener(this)

        counter = findViewById(R.id.text_message_character_counter)

        expand = findViewById(R.id.expand_button)
        expand.setOnClickListener(this)

        compose = findViewById(R.id.message_text_input)
        compose.onFocusChangeListener = this
        compose.addTextChangedListener(this)
        // In landscape the keyboard's action key is set to Send; other orientations keep the
        // input's inflated option.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            compose.imeOptions = EditorInfo.IME_ACTION_SEND
        }
    }

    fun collapse() {
        transitionInto(InputState.COLLAPSED)
    }

    /**
     * Giving focus to the text input closes any open action panel, so the panel and typing focus
     * never coexist, and it opens a collapsed bar to the partial layout. Losing focus changes
     * nothing.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            if (actionContainer.childCount > 0) {
                actionContainer.removeAllViews()
            }
            if (state == InputState.COLLAPSED) {
                transitionInto(InputState.PARTIALLY_EXPANDED)
            }
        }
    }

    /**
     * An open action panel keeps the partial layout when the keyboard closes; only a bar with no
     * panel goes back to one line.
     */
    fun onSoftKeyboardClosed() {
        if (state == InputState.PARTIALLY_EXPANDED && !areActionShown()) {
            transitionInto(InputState.COLLAPSED)
        }
    }

    /**
     * Returns true when the press was used to collapse a full-screen input or close an action
     * panel; false lets the caller handle it.
     */
    fun onBackPressed(): Boolean {
        return when {
            state == InputState.FULLY_EXPANDED || areActionShown() -> {
                transitionInto(InputState.COLLAPSED)
                true
            }

            else -> false
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // hide all buttons except for the first one
        for (i in 1 until actions.childCount) {
            val child = actions.getChildAt(i)
            child.visibility = GONE
        }
    }

    /**
     * Routing: expand toggles between partial and full screen and does nothing while collapsed; an
     * action button shows the controller's panel; anything else, including send, goes to
     * clickListener.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        when {
            v == expand -> {
                when (state) {
                    InputState.PARTIALLY_EXPANDED -> expandFullScreenInput()
                    InputState.FULLY_EXPANDED -> collapseFullScreenInput()
                    else -> {}
                }
            }

            actions.indexOfChild(v) != -1 -> {
                val view = actionCtrl?.onActionClicked(v.id)
                if (view == null) {
                    return
                }

                showActionView(view, v.id)
            }

            else -> {
                clickListener?.onClick(v)
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        textWatcher?.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        textWatcher?.beforeTextChanged(s, start, count, after)
    }

    /**
     * With the counter on, texts over one SMS show the characters left in the current part and the
     * part number. With max 160 and 350 characters: count = 2, left = 350 - 320 = 30, so it shows
     * 130 and 3. From 41 to 160 characters it shows plain characters left, for example 100 for 60
     * characters; at 40 or fewer it is hidden with GONE.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (useSMSCharacterCounter && s != null) {
            when {
                s.length > maxSMSCharacterCount -> {
                    counter.visibility = View.VISIBLE

                    val count = s.length / maxSMSCharacterCount
                    val left = s.length - maxSMSCharacterCount * count
                    counter.text =
                        resources.getString(R.string.tSMSMessageCounterMultipleMessages, maxSMSCharacterCount - left, count + 1)
                }

                s.length > minCharCountVisibilityThreshold -> {
                    counter.visibility = View.VISIBLE
                    counter.text = (maxSMSCharacterCount - s.length).toString()
                }

                else -> {
                    counter.visibility = View.GONE
                    counter.text = ""
                }
            }
        }

        textWatcher?.onTextChanged(s, start, before, count)
    }

    fun getCompose() = compose

    fun getSend() = send

    /**
     * The open action's id is read back from the tag that showActionView set, so a panel child
     * without an Int tag would make the cast throw.
     */
    fun saveInstanceState(): Parcelable {
        val parent = onSaveInstanceState()
        return SavedState(parent).also { savedState ->
            savedState.state = state
            savedState.composeHadFocus = compose.hasFocus()
            if (compose.selectionStart != -1) {
                savedState.selectionStartIndex = compose.selectionStart
            }
            if (compose.selectionEnd != -1) {
                savedState.selectionEndIndex = compose.selectionEnd
            }
            if (actionContainer.childCount > 0) {
                savedState.selectedActionId = actionContainer.getChildAt(0).tag as Int
            }
        }
    }

    /**
     * The argument must be a SavedState made by saveInstanceState, or the cast throws. The layout
     * state is restored first, before focus, selection and the action panel.
     */
    fun restoreInstanceState(state: Parcelable?) {
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)

        savedState.state?.let { transitionInto(it) }

        if (savedState.composeHadFocus) {
            compose.requestFocus()
        }

        val selectionStart = savedState.selectionStartIndex
        val selectionEnd = savedState.selectionEndIndex
        if (selectionStart != null && selectionEnd != null) {
            // Posted to run later, and clamped to the current text length, because the text may be
            // shorter than when saved: a saved start of 50 with 20 characters now becomes 20.
            compose.post { compose.setSelection(min(selectionStart, compose.length()), min(selectionEnd, compose.length())) }
        }

        savedState.selectedActionId?.let {
            // The panel is rebuilt by asking the controller again, as if the action were clicked;
            // if it returns null, the action is logged and dropped.
            val re = actionCtrl?.onActionClicked(it)
            if (re == null) {
                Log.e(TAG, "View is not provided for re-created action")
            } else {
                showActionView(re, it)
            }
        }
    }

    /**
     * Asking for the current state is a no-op. Going from full screen to collapsed passes through
     * collapseFullScreenInput first, then removes any panel, then restores the default
     * constraints.
     */
    private fun transitionInto(value: InputState) {
        if (state == value) {
            return
        }

        when (value) {
            InputState.COLLAPSED -> {
                if (state == InputState.FULLY_EXPANDED) {
                    collapseFullScreenInput()
                }

                if (areActionShown()) {
                    actionContainer.removeAllViews()
                }

                collapsePartiallyExpandedInput()
            }

            InputState.PARTIALLY_EXPANDED -> {
                if (state == InputState.COLLAPSED) {
                    expandToPartiallyExpandedInput()
                } else if (state == InputState.FULLY_EXPANDED) {
                    collapseFullScreenInput()
                }
            }

            InputState.FULLY_EXPANDED -> {
                if (state == InputState.COLLAPSED) {
                    // requestFocus runs first; if focus is granted, onFocusChange moves the bar
                    // into the partial layout before the full-screen one is applied.
                    compose.requestFocus()
                }

                expandFullScreenInput()
            }
        }
    }

    fun setInputEnabled(enabled: Boolean, hint: String) {
        // Focus is cleared before the input is disabled, and the hint is replaced in both cases.
        if (enabled == false) {
            compose.clearFocus()
        }
        compose.hint = hint
        compose.isEnabled = enabled
    }

    /**
     * Asks the controller about each button in the action row by its view id; with no controller
     * set, nothing changes.
     */
    fun invalidateActions() {
        actionCtrl?.let {
            for (i in 0 until actions.childCount) {
                val child = actions.getChildAt(i)
                val visible = it.onActionVisibilityCheck(child.id)
                if (visible != null) {
                    child.visibility = if (visible) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * The input's height becomes a match constraint, and both the text field and this view take
     * their parent's height. maxLines is unlimited here. Reassigning layoutParams applies the new
     * heights.
     */
    private fun expandFullScreenInput() {
        val s = ConstraintSet()
        s.clone(this)
        s.constrainHeight(input.id, ConstraintSet.MATCH_CONSTRAINT)
        s.applyTo(this)

        compose.maxLines = Integer.MAX_VALUE
        val composeParams = compose.layoutParams as LinearLayoutCompat.LayoutParams
        composeParams.height = LayoutParams.MATCH_PARENT
        compose.layoutParams = composeParams
        val params = layoutParams as LayoutParams
        params.height = LayoutParams.MATCH_PARENT
        layoutParams = params
        expand.setImageResource(R.drawable.ic_close_fullscreen_24px)
        state = InputState.FULLY_EXPANDED
    }

    /**
     * Leads back to the partial layout, not the collapsed one, with heights back to wrap content
     * and five lines.
     */
    private fun collapseFullScreenInput() {
        val s = ConstraintSet()
        s.clone(this)
        s.constrainHeight(input.id, LayoutParams.WRAP_CONTENT)
        s.applyTo(this)

        compose.maxLines = COMPOSE_INPUT_PARTIALLY_EXPANDED_MAX_LINES
        val composeParams = compose.layoutParams as LinearLayoutCompat.LayoutParams
        composeParams.height = LayoutParams.WRAP_CONTENT
        compose.layoutParams = composeParams
        (layoutParams as LayoutParams).height = LayoutParams.WRAP_CONTENT
        expand.setImageResource(R.drawable.ic_open_in_full_24px)
        state = InputState.PARTIALLY_EXPANDED
    }

    private fun expandToPartiallyExpandedInput() {
        val s = ConstraintSet()
        s.clone(this)
        s.constrainHeight(input.id, LayoutParams.WRAP_CONTENT)
        s.constrainWidth(input.id, ConstraintSet.MATCH_CONSTRAINT)
        s.connect(input.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
        s.connect(input.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        // Places the input above the action row with a fixed gap, and the action row above the
        // panel container, so an added panel pushes both upward.
        s.connect(input.id, ConstraintSet.BOTTOM, actions.id, ConstraintSet.TOP, 22)
        s.constrainDefaultWidth(actions.id, ConstraintSet.MATCH_CONSTRAINT)
        s.constrainDefaultHeight(actions.id, ConstraintSet.WRAP_CONTENT)
        s.connect(actions.id, ConstraintSet.BOTTOM, actionContainer.id, ConstraintSet.TOP, 0)
        s.connect(actions.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
        s.clear(actions.id, ConstraintSet.END)
        s.clear(actions.id, ConstraintSet.TOP)
        s.clear(actionContainer.id, ConstraintSet.TOP)
        s.applyTo(this)

        // show all child views except the first one
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            child.visibility = View.VISIBLE
        }

        expand.visibility = View.VISIBLE
        compose.maxLines = COMPOSE_INPUT_PARTIALLY_EXPANDED_MAX_LINES

        state = InputState.PARTIALLY_EXPANDED
    }

    private fun collapsePartiallyExpandedInput() {
        // hide all child views except the first one
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            child.visibility = View.GONE
        }

        expand.visibility = View.GONE
        compose.maxLines = COMPOSE_INPUT_COLLAPSED_MAX_LINES

        // restore default constraints
        defaultSet.applyTo(this)

        state = InputState.COLLAPSED
    }

    /**
     * Opens the partial layout when needed. Clicking the action whose panel is already shown
     * returns early; a different action replaces the panel. The panel height comes from a
     * dimension resource, and input focus is cleared so the panel takes over.
     */
    private fun showActionView(view: View, actionId: Int) {
        if (state == InputState.COLLAPSED) {
            transitionInto(InputState.PARTIALLY_EXPANDED)
        }

        if (actionContainer.childCount > 0) {
            val current = actionContainer.getChildAt(0)
            if (current.tag == actionId) {
                return
            }
            actionContainer.removeAllViews()
        }

        view.tag = actionId
        actionContainer.addView(view)

        view.layoutParams.height = resources.getDimension(R.dimen.compose_message_action_view_height).toInt()

        compose.clearFocus()

        actionCtrl?.onActionShown()
    }

    /**
     * The container holds at most one view, so any child means a panel is open.
     */
    private fun areActionShown() = actionContainer.childCount > 0

    /**
     * The fields are written and read in a fixed order: state name, focus flag, selection start,
     * selection end, action id. The constructor must read them in the same order that
     * writeToParcel writes them.
     */
    private class SavedState : BaseSavedState {

        constructor(superState: Parcelable?) : super(superState)

        private constructor(`in`: Parcel) : super(`in`) {
            // A null state name is written when no state was set, so nothing is restored for it.
            `in`.readString()?.let { state = InputState.valueOf(it) }
            composeHadFocus = `in`.readInt() == 1

            `in`.readInt().let {
                if (it != INVALID_INDEX) {
                    selectionStartIndex = it
                }
            }
            `in`.readInt().let {
                if (it != INVALID_INDEX) {
                    selectionEndIndex = it
                }
            }

            // -1 marks a missing value, so a stored action id of -1 comes back as null.
            `in`.readInt().let {
                if (it != INVALID_INDEX) {
                    selectedActionId = it
                }
            }
        }

        var state: InputState? = null
        var composeHadFocus = false
        var selectionStartIndex: Int? = null
        var selectionEndIndex: Int? = null
        var selectedActionId: Int? = null

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(state?.name)
            out.writeInt(if (composeHadFocus) 1 else 0)
            out.writeInt(selectionStartIndex ?: INVALID_INDEX)
            out.writeInt(selectionEndIndex ?: INVALID_INDEX)
            out.writeInt(selectedActionId ?: INVALID_INDEX)
        }

        companion object {
            const val INVALID_INDEX = -1

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> = object : Parcelable.Creator<SavedState?> {
                override fun createFromParcel(`in`: Parcel): SavedState? {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        const val TAG = "ComposeMessageView"

        const val VIEW_STATE = "com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView.STATE"
        const val COMPOSE_INPUT_COLLAPSED_MAX_LINES = 1
        const val COMPOSE_INPUT_PARTIALLY_EXPANDED_MAX_LINES = 5
        const val COMPOSE_INPUT_FULLY_EXPANDED_LINES = Integer.MAX_VALUE
    }
}
