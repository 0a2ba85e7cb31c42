package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.fenrofen.rbt.R;

/**
 * Confirms a cancelled (or reduced) subscription with the given message. The user state was
 * already reset by the cancel dialog, so closing this one broadcasts UPDATE_SCREEN and the account
 * screen shows the new plan.
 */
public class CancelSubscriptionMessageDialog extends Dialog {

    private String message;

    public CancelSubscriptionMessageDialog(@NonNull Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.register_dialog_cancel_subscription_message);

        ((TextView) findViewById(R.id.registerDialogCancelSubMessage_textViewMessage)).setText(message);

        findViewById(R.id.registerDialogCancelSubMessage_buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("UPDATE_SCREEN"));
            }
        });
    }
}
