/*
 * Callback interface with one method, invoked on a positive-button press.
 */
package br.com.fenrofen.rbt.ui.dialogs;

public interface LogoutContract {

    void onPositiveButtonClick();
}
