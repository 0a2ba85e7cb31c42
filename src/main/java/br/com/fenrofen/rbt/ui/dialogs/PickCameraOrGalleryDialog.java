/*
 * A plain Dialog with three option views and a cancel button. setOption ties each option view to
 * its code, so a click dismisses the dialog and then passes that code to the contract given at
 * construction.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import br.com.fenrofen.rbt.R;

/**
 * Lets the user choose where the profile photo comes from. The choice is passed to the contract
 * as 1 (camera), 2 (gallery) or 3 (remove the photo), the codes SelectImageFrom handles.
 */
public class PickCameraOrGalleryDialog extends Dialog {

    /**
     * Public so the contract's implementer can compare the code it receives against these same
     * constants.
     */
    public static final int CAMERA = 1;
    public static final int GALLERY = 2;
    public static final int TRASH = 3;

    private PickCameraOrGalleryContract contract;

    public PickCameraOrGalleryDialog(@NonNull Activity activity, PickCameraOrGalleryContract contract) {
        super(activity);
        this.contract = contract;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.rbt_dialog_pick_camera_or_gallery);

        // Each id must exist in the layout, since setOption sets a listener on the found view
        // without a null check.
        setOption(R.id.rbt_dialogPickImage_camera, CAMERA);
        setOption(R.id.rbt_dialogPickImage_gallery, GALLERY);
        setOption(R.id.rbt_dialogPickImage_trash, TRASH);

        // Cancel dismisses without calling the contract, so no code is delivered.
        findViewById(R.id.rbt_dialogPickImage_btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The option parameter is final so the anonymous listener can capture it; each call gives its
     * view a listener that carries its own code. For example, tapping the gallery view calls
     * SelectImageFrom(2).
     */
    private void setOption(int viewId, final int option) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                contract.SelectImageFrom(option);
            }
        });
    }
}
