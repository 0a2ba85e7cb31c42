package com.fenrofen.lib.ui.views.listeners;

/**
 * A literal of a phone mask (e.g. '(' or '-') and its position in the masked text.
 */
public class MaskItem {
    public char character;
    public int position;

    public MaskItem(char character, int position) {
        this.character = character;
        this.position = position;
    }
}
