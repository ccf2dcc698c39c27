// Stand-in for the chips library's com.seraphim.chips.ChipsView (not served): a row of chips (tap one to delete it) above a search field.
package com.seraphim.chips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChipsView extends LinearLayout {
    /** ONLY_SUGGESTIONS: chips come only from addChip, typed text stays a search query. */
    public enum Mode { ONLY_SUGGESTIONS }

    private final List<Chip<ChipEntry>> chips = new ArrayList<>();
    private final LinearLayout chipRow;
    private final EditText editText;
    private Mode mode = Mode.ONLY_SUGGESTIONS;
    @SuppressWarnings("rawtypes")
    private ChipsListener listener;

    public ChipsView(Context context) {
        this(context, null);
    }

    public ChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chipRow = new LinearLayout(context);
        chipRow.setOrientation(HORIZONTAL);
        addView(chipRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) ->
                listener != null && listener.onEditorAction(v, actionId, event));
    }

    public void setChipsListener(ChipsListener<? extends ChipEntry> listener) {
        this.listener = listener;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    @SuppressWarnings("unchecked")
    public void addChip(ChipEntry entry) {
        Chip<ChipEntry> chip = new Chip<>(entry);
        chips.add(chip);
        TextView view = new TextView(getContext());
        view.setText(entry.getDisplayName());
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(v -> removeChip(chip));
        chipRow.addView(view);
        if (listener != null) {
            listener.onChipAdded(chip);
        }
    }

    public void removeChipBy(ChipEntry entry) {
        for (Chip<ChipEntry> chip : new ArrayList<>(chips)) {
            if (chip.getEntry().equals(entry)) {
                removeChip(chip);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void removeChip(Chip<ChipEntry> chip) {
        int index = chips.indexOf(chip);
        if (index < 0) {
            return;
        }
        chips.remove(index);
        chipRow.removeViewAt(index);
        if (listener != null) {
            listener.onChipDeleted(chip);
        }
    }
}
