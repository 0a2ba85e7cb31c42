/*
 * Lets search fragments expose their host MainActivity.
 */
package br.com.fenrofen.rbt.ui.search;

import br.com.fenrofen.rbt.ui.main.MainActivity;

public interface SearchFragmentInterface {
    MainActivity getMainActivity();
}
