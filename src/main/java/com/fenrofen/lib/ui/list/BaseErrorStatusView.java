/*
 * Shows a list-status message with one action button for a no-network, empty or failed result.
 * Callers set resource ids, a status code and the network and home flags through the setters, then
 * call loadViews, which inflates the layout, wires the button and runs updateStatus to pick the
 * text. The setters alone change nothing on screen until loadViews or updateStatus runs. A button
 * press goes to the listener given to setOnButtonClickListener, or else to a local broadcast of
 * HOME_BUTTON_PRESSED.
 */
package com.fenrofen.lib.ui.list;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrofen.lib.ui.views.DefaultFontTextView;
import com.fenrofen.libdownload.R;

public class BaseErrorStatusView extends LinearLayout {

    /**
     * Action of the local broadcast sent when the button is pressed and no click listener has been
     * set.
     */
    public static String HOME_BUTTON_PRESSED = "com.fenrofen.lib.ui.list.BaseErrorStatusView.HOME_BUTTON_PRESSED";

    protected int emptyMsgResId;
    private int genericErrorMsgResId;
    private int connectionErrorMsgResId;
    private int status;
    private int genericButtonTextResId;
    private boolean hasNetwork;
    private boolean canShowHome;

    private DefaultFontTextView textView;
    private Button button;
    private View.OnClickListener buttonClickListener;

    public BaseErrorStatusView(Context context) {
        super(context);
        init();
    }

    public BaseErrorStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseErrorStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setEmptyImageResId(int emptyImageResId) {}

    public void setGenericErrorMsgResId(int genericErrorMsgResId) {
        this.genericErrorMsgResId = genericErrorMsgResId;
    }

    public void setConnectionErrorMsgResId(int connectionErrorMsgResId) {
        this.connectionErrorMsgResId = connectionErrorMsgResId;
    }

    public void setGenericButtonTextResId(int resId) {
        genericButtonTextResId = resId;
    }

    /**
     * These defaults hold until a setter replaces them; hasNetwork starts false, so an
     * unconfigured view shows the connection error.
     */
    private void init(){
        emptyMsgResId = R.string.status_list_empty_list_mesg;
        connectionErrorMsgResId = R.string.status_list_connection_error;
        genericErrorMsgResId    = R.string.status_list_generic_error_home;
        genericButtonTextResId = R.string.status_list_bt_home_text;
    }

    public void setOnButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void loadViews(int minHeight){
        // inflated once: later calls (one per error) reuse the same views
        if (textView == null)
            LayoutInflater.from(getContext()).inflate(R.layout.generic_error_list_item, this, true);

        // A value of -1 leaves the current height alone; any other value becomes the height, and
        // layout params are created when none exist yet.
        if (minHeight != -1) {
            if(getLayoutParams() == null) {
                setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, minHeight));
            } else {
                getLayoutParams().height = minHeight;
            }
        }

        textView = findViewById(R.id.genericErrorListItem_tvErrorMessage);
        button = findViewById(R.id.genericErrorListItem_btAction);
        // The listener set with setOnButtonClickListener (e.g. retry) wins; without one the button
        // asks the host to go home.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null)
                    buttonClickListener.onClick(v);
                else
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(HOME_BUTTON_PRESSED));
            }
        });
        updateStatus();
    }

    /**
     * Needs loadViews to have run first, since the text view and button are found there. No
     * network is checked before the status, so status 204 without network still shows the
     * connection message; with network, 204 shows the empty message and any other status shows the
     * generic error.
     */
    public void updateStatus() {
        if (!hasNetwork) {
            textView.setText(connectionErrorMsgResId);
        } else if (status == 204) {
            textView.setText(emptyMsgResId);
        }
        else {
            textView.setText(genericErrorMsgResId);
        }
        button.setText(genericButtonTextResId);
        // The button keeps its text but is hidden and takes no space unless canShowHome is set.
        button.setVisibility(canShowHome ? View.VISIBLE : View.GONE);
    }

    public void setEmptyMsgResId(int emptyMsgResId) {
        this.emptyMsgResId = emptyMsgResId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setHasNetwork(boolean hasNetwork) {
        this.hasNetwork = hasNetwork;
    }

    public void setCanShowHome(boolean can) {
        this.canShowHome = can;
    }
}
