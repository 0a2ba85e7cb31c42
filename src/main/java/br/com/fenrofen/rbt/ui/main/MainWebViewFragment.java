/*
 * Fragment version of the HTML page screen: it loads the page at the argument URL using the app
 * client's headers, configures the host toolbar, and routes back presses to the account screen.
 * Arguments arrive through safeSetArguments before the view is built, and onCreateView starts the
 * request and installs the key listener. The EXTRA_ keys are also read by MainWebActivity.
 */
package br.com.fenrofen.rbt.ui.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.ServiceRequests;
import br.com.fenrofen.rbt.ui.MainFragments;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.navigation.NavigationManager;
import com.fenrofen.lib.ui.list.ErrorStatusView;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class MainWebViewFragment extends MainBaseFragment {

    /**
     * Keys for this fragment's arguments; MainWebActivity reads its intent extras with the same
     * names.
     */
    public static final String EXTRA_URL_CONTENT = "EXTRA_URL_CONTENT";
    public static final String EXTRA_TITLE_ID = "EXTRA_TITLE_ID";
    public static final String EXTRA_TEXT_ID = "EXTRA_TEXT_ID";
    public static final String EXTRA_HEADERS = "EXTRA_HEADERS";

    private ProgressBar pBar;
    private int titleId;
    private int textId;
    private ErrorStatusView errorStatusView;
    private TextView tv1;
    private String url;

    @Override
    public void safeSetArguments(Bundle arg) {
        super.safeSetArguments(arg);
        titleId = arg.getInt(EXTRA_TITLE_ID);
        textId = arg.getInt(EXTRA_TEXT_ID);
        url = arg.getString(EXTRA_URL_CONTENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rbt_main_web_view_fragment, null);
        processSavedInstance(savedInstanceState);
        pBar = (ProgressBar) v.findViewById(R.id.rbt_mainWebViewFragment_progressBar);
        errorStatusView = (ErrorStatusView) v.findViewById(R.id.rbt_mainWebViewFragment_errorMessage);
        tv1 = (TextView) v.findViewById(R.id.rbt_mainWebViewFragment_tv1);

        // Headers come from the app client here, whereas the activity takes them from its intent.
        HashMap<String, String> headers = RBTClient.getHeaders(getContext());
        pBar.setVisibility(View.VISIBLE);
        ServiceRequests.getHtmlContent(getContext(), url, headers, new HttpListener<String>() {
            @Override
            public boolean onSuccess(HttpResponse response, String content) {
                pBar.setVisibility(View.GONE);
                // Only non-null content with HTTP 200 is shown; other replies reuse onGenericError
                // for the error display.
                if (content != null && response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    tv1.setText(Util.fromHtml(content));
                    return true;
                } else {
                    onGenericError(response, content);
                    return false;
                }
            }

            @Override
            public void onGenericError(HttpResponse response, String content) {
                showError(response.getResponseCode(), response.isConnectToNetwork());
            }
        });

        // Toolbar setup uses the title resource id taken from the arguments.
        mActivity.enableBackButton();
        mActivity.enableTitle();
        mActivity.setToolbarTitle(titleId);
        mActivity.hideLogo();
        mActivity.enableBackButton();
        mActivity.lockBar();
        mActivity.getSupportActionBar().setElevation(0);

        // The view must be focusable in touch mode and hold focus, or the key listener below
        // receives no back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down back event is consumed, replacing the default back with a jump
                // to the account fragment; the key-up and other keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mActivity.goToFragment(MainFragments.ACCOUNT, NavigationManager.FRAG_TRANS_IS_TOP);
                        return true;
                    }

                }
                return false;
            }
        });

        return v;
    }

    /**
     * Same error display as the activity: show the error view, hide the spinner and the text.
     */
    private void showError(int responseCode, boolean networkError) {
        errorStatusView.setData(responseCode, -1, networkError, true);
        errorStatusView.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.GONE);
        tv1.setVisibility(View.GONE);
    }
}
