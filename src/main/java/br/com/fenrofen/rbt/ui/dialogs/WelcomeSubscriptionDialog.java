/*
 * Shows a message in a full-screen, untitled dialog with a transparent background and closes it by
 * itself after ConstantsUtil.SUBSCRIPTION_DIALOG_COUNTER milliseconds. onCreate sets up the window
 * and content, then starts a CountDownTimer that checks every 500 ms whether the dialog is still
 * showing and stops early if the user already closed it.
 */
package br.com.fenrofen.rbt.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.utils.ConstantsUtil;

public class WelcomeSubscriptionDialog extends Dialog {

    private String message;

    public WelcomeSubscriptionDialog(@NonNull Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Match-parent on both axes makes the window fill the screen instead of wrapping its
            // content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setContentView(R.layout.register_dialog_confirm_cancel_generic);

        ((TextView) findViewById(R.id.textViewTitle)).setText(message);

        setCancelable(true);

        startCounterToCloseDialog();
    }

    private void startCounterToCloseDialog() {

        // Counts down the constant's duration in milliseconds, ticking every 500 ms.
        new CountDownTimer(ConstantsUtil.SUBSCRIPTION_DIALOG_COUNTER, 500) {

            public void onTick(long millisUntilFinished) {
                // When the user has already closed the dialog, cancelling stops the timer so
                // onFinish never runs.
                if(!WelcomeSubscriptionDialog.this.isShowing()) cancel();
            }

            public void onFinish() {
                // The guard avoids dismissing a dialog that closed between the last tick and the
                // end.
                if(WelcomeSubscriptionDialog.this.isShowing()) WelcomeSubscriptionDialog.this.dismiss();
            }
        }.start();

    }
}
