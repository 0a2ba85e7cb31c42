/*
 * Callback interface whose single method handles a dialog's confirm click.
 */
package br.com.fenrofen.rbt.ui.dialogs;

public interface NoConnectionContract {

    void clickOnConfirmDialog();
}
