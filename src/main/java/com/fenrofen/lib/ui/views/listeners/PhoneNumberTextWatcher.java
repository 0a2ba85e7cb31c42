/*
 * Keeps an EditText formatted as a masked phone number while the user types or deletes. After each
 * edit, afterTextChanged strips the text to digits and asks the PhoneMaskHandler for the mask that
 * fits those digits. It then rewrites the field with putMask and moves the cursor past any
 * inserted literals. The digits from the previous pass are kept so the code can tell an insertion
 * from a deletion, which selects getPositiveCursor or getNegativeCursor.
 */
package com.fenrofen.lib.ui.views.listeners;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

public class PhoneNumberTextWatcher implements TextWatcher{

    /**
     * Set while doMask runs, because setText inside doMask fires afterTextChanged again; the
     * nested call sees the flag and returns at once instead of recursing.
     */
    private boolean inside = false;
    private EditText editText;
    private PhoneMaskHandler phoneMaskHandler;
    /**
     * Holds only the digits from the last pass, so doMask compares digit counts, not displayed
     * lengths.
     */
    private String lastText;

    public PhoneNumberTextWatcher(EditText editText, PhoneMaskHandler phoneMaskHandler) {
        this.editText = editText;
        this.phoneMaskHandler = phoneMaskHandler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(inside) {}
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(inside) {}
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (inside) {
            return;
        }
        inside = true;
        doMask(editText.getText().toString());
        inside = false;
    }

    private void doMask(String value) {
        int selectionPosition = 0;

        String digits = PhoneMaskHandler.getCleanNumbers(value);
        ArrayList<MaskItem> currentMask = phoneMaskHandler.getCurrentMask(digits);

        // Replaces any filters already on the field with one length limit taken from the handler.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(phoneMaskHandler.getMaxSize())});

        int selectedPosition = editText.getSelectionStart();
        String maskedText = "";
        // With no digits, maskedText stays empty and the cursor stays at 0, so the field is
        // cleared.
        if (digits != null && digits.length() != 0) {
            if(lastText!=null) {
                // More digits than last time means an insertion: selectedPosition - 1 is where the
                // new character landed, and getPositiveCursor moves it past literals and one step
                // right.
                if (digits.length() > lastText.length()) {
                    selectionPosition = selectedPosition - 1;
                    selectionPosition = getPositiveCursor(currentMask, phoneMaskHandler.getMaxSize(), selectionPosition);
                } else {
                    // The same number of digits or fewer is treated as a deletion.
                    selectionPosition = getNegativeCursor(currentMask, phoneMaskHandler.getMaxSize(), selectedPosition);
                }
            } else {
                // The first pass has nothing to compare with, so it is handled as an insertion.
                selectionPosition = selectedPosition - 1;
                selectionPosition = getPositiveCursor(currentMask, phoneMaskHandler.getMaxSize(), selectionPosition);
            }
            maskedText = phoneMaskHandler.putMask(currentMask, digits, phoneMaskHandler.getMaxSize());
        }
        lastText = digits;
        editText.setText(maskedText);
        editText.setSelection(selectionPosition);
    }

    /**
     * Example with literals at 0, 3 and 4 and cursorPosition 3: the ')' at 3 moves it to 4, the '
     * ' at 4 moves it to 5, and the final step gives 6, the end of "(12) 3". Only literals below
     * maxSize are checked, and a run of literals is skipped because the list is ascending.
     */
    public static int getPositiveCursor(ArrayList<MaskItem> currentMask, int maxSize, int cursorPosition) {
        int currentPosition = cursorPosition;
        int currentMaskPos = 0;
        for (int i = 0; i < maxSize; i++) {
            if (currentMaskPos < currentMask.size() && currentMask.get(currentMaskPos).position == i) {
                currentMaskPos = currentMaskPos + 1;
                if (currentPosition == i) {
                    currentPosition = currentPosition + 1;
                }
            }
        }

        currentPosition = currentPosition + 1;
        return currentPosition;
    }


    /**
     * Walks the literals from the end and pulls the cursor back one place each time it sits just
     * after one. Example with literals at 3 and 4 and cursorPosition 5: it moves to 4, then to 3.
     * A cursor at 0 is never moved.
     */
    public static int getNegativeCursor(ArrayList<MaskItem> currentMask, int maxSize, int cursorPosition) {
        int currentPosition = cursorPosition;

        int currentMaskPos = currentMask.size() - 1;

        for (int i = maxSize - 1; i >= 0; i--) {
            if (currentMaskPos >= 0 && currentMask.get(currentMaskPos).position == i) {
                currentMaskPos = currentMaskPos - 1;
                if (currentPosition > 0 && currentPosition - 1 == i) {
                    currentPosition = currentPosition - 1;
                }
            }
        }

        return currentPosition;
    }

}
