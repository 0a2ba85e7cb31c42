/*
 * Configures an ErrorStatusView with this app's connection and generic error texts, then shows it
 * or refreshes it.
 */
package br.com.fenrofen.rbt.ui.views;

import android.view.View;

import br.com.fenrofen.rbt.R;

import com.fenrofen.lib.ui.list.ErrorStatusView;

public class RbtErrorStatus {

    public static void showDefaultError(ErrorStatusView errorStatusView,
                                        View.OnClickListener listener,
                                        boolean hasNetwork, int status) {

        errorStatusView.setHasNetwork(hasNetwork);
        errorStatusView.setStatus(status);
        errorStatusView.setCanShowHome(true);
        errorStatusView.setConnectionErrorMsgResId(R.string
                .status_list_connection_error_register);
        errorStatusView.setGenericErrorMsgResId(R.string.status_list_generic_error_home);
        errorStatusView.setGenericButtonTextResId(R.string.status_list_error_bt_register);

        // On first display the views are loaded with -1 and made visible; if the view is already
        // visible, updateStatus refreshes it in place with the new status and network flag.
        if (errorStatusView.getVisibility() != View.VISIBLE) {
            errorStatusView.loadViews(-1);
            errorStatusView.setVisibility(View.VISIBLE);
        } else {
            errorStatusView.updateStatus();
        }
        // Set last, after the views have been loaded or updated.
        errorStatusView.setOnButtonClickListener(listener);

    }
}
