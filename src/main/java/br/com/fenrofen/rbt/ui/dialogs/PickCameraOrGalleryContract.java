/*
 * One-method callback that receives the chosen option as a plain int.
 */
package br.com.fenrofen.rbt.ui.dialogs;

public interface PickCameraOrGalleryContract {

    void SelectImageFrom(int option);

}
