package com.fenrofen.lib.ui.list;

import java.util.ArrayList;

/**
 * A data adapter that EndlessListAdapter can append pages to.
 */
public interface Appendable<T> {
    void appendAll(ArrayList<T> list);
}
