/*
 * Checks that ErrorStatusView picks its message and action button from the status code and flags
 * given to setData. With no listener set, the button sends HOME_BUTTON_PRESSED as a local
 * broadcast; once a listener is set on the view, the listener is called instead. A
 * LocalBroadcastManager receiver records each home press, so the events list shows which path ran.
 */
package com.fenrofen.lib.ui.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenrofen.libdownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorStatusViewTest {

    @Test
    public void messageAndButtonFollowTheStatus() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add("home");
            }
        }, new IntentFilter(BaseErrorStatusView.HOME_BUTTON_PRESSED));
        ErrorStatusView view = new ErrorStatusView(context);

        // Code 500 with both flags true shows the generic error text with a home action, and a
        // visible button that sends the home broadcast.
        view.setData(500, -1, true, true);
        TextView message = view.findViewById(R.id.genericErrorListItem_tvErrorMessage);
        View button = view.findViewById(R.id.genericErrorListItem_btAction);
        assertEquals(context.getString(R.string.status_list_generic_error_home), message.getText().toString());
        button.performClick();
        // The local broadcast is delivered through the main looper, so the looper is idled before
        // events is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[home]", events.toString());

        // a given listener (retry) replaces the home broadcast
        view.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("retry");
            }
        });
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[home, retry]", events.toString());

        // a second error reuses the views
        view.setData(204, -1, false, false);
        assertEquals(1, view.getChildCount());
        assertEquals(context.getString(R.string.status_list_connection_error), message.getText().toString());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void anImageGivenInTheLayoutLeavesTheEmptyMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // Even with an emptyImageResId attribute given in the layout, code 204 with the first flag
        // true still shows the empty-list message.
        ErrorStatusView view = new ErrorStatusView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emptyImageResId, "@drawable/account_profile_edit_icon").build());

        view.setData(204, -1, true, false);
        TextView message = view.findViewById(R.id.genericErrorListItem_tvErrorMessage);
        assertEquals(context.getString(R.string.status_list_empty_list_mesg), message.getText().toString());
    }
}
