/*
 * Bottom sheet offering an optional app update: confirm tries to open the app's store page and
 * then closes the sheet, and close just closes it. show adds the fragment with a commit that
 * tolerates state loss, so it can be requested even after the host has saved its state.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.fenrofen.rbt.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class OptionalUpdateBottomDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.update_optional, container);

        Button buttonClose = view.findViewById(R.id.buttonOptionalUpdateClose);
        Button buttonConfirm = view.findViewById(R.id.buttonOptionalUpdateConfirm);

        buttonClose.setOnClickListener(this);
        buttonConfirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOptionalUpdateConfirm:
                redirectToHuaweiStore(getContext());
            case R.id.buttonOptionalUpdateClose:
                dismiss();
                break;
        }
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the add go through after onSaveInstanceState, though the
        // sheet may then be lost if the host is restored.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // An IllegalStateException from the transaction is logged instead of crashing the
            // caller.
            Log.d("OptionalUpdateBottomD", "Exception", e);
        }
    }

    /**
     * Opens the app in Huawei AppGallery, falling back to its web page.
     */
    private void redirectToHuaweiStore(Context context) {
        // A detached fragment has no context, and then nothing happens.
        if (context != null) {
            try {
                // Store app deep link built from this app's own package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + context.getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.huawei.com/#/app/C100983211"));
                startActivity(intent);
            }
        }
    }
}
