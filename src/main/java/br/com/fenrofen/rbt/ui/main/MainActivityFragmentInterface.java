/*
 * Contract for fragments that can hand back their hosting MainActivity.
 */
package br.com.fenrofen.rbt.ui.main;

public interface MainActivityFragmentInterface {
    MainActivity getMainActivity();
}
