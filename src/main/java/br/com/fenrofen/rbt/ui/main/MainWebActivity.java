/*
 * Activity that downloads an HTML page and shows it as formatted text, taking the URL and request
 * headers from intent extras keyed by MainWebViewFragment's constants. The request listener either
 * fills the text view or falls through to showError, which swaps the text for the error view.
 */
package br.com.fenrofen.rbt.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.network.ServiceRequests;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;
import com.fenrofen.lib.ui.list.ErrorStatusView;
import com.fenrofen.lib.ui.utils.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class MainWebActivity extends FragmentActivity {
    private ProgressBar pBar;
    private ErrorStatusView errorStatusView;
    private TextView tv1;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rbt_main_web_view_fragment);
        pBar = (ProgressBar) findViewById(R.id.rbt_mainWebViewFragment_progressBar);
        errorStatusView = (ErrorStatusView) findViewById(R.id.rbt_mainWebViewFragment_errorMessage);
        tv1 = (TextView) findViewById(R.id.rbt_mainWebViewFragment_tv1);
        Intent intent = this.getIntent();
        intent.getIntExtra(MainWebViewFragment.EXTRA_TITLE_ID, 0);
        String url = intent.getStringExtra(MainWebViewFragment.EXTRA_URL_CONTENT);
        // The headers extra is cast unchecked; it is null when the extra is absent.
        HashMap<String, String> headers = (HashMap<String, String>) intent.getSerializableExtra(MainWebViewFragment.EXTRA_HEADERS);
        ServiceRequests.getHtmlContent(getApplicationContext(), url, headers, new HttpListener<String>() {
            @Override
            public boolean onSuccess(HttpResponse response, String content) {
                pBar.setVisibility(View.GONE);
                // Success needs both non-null content and HTTP 200; any other reply goes through
                // onGenericError, so both failure kinds share one error display.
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
    }

    /**
     * Shows the error view with the code and network flag and hides the progress bar and text,
     * leaving the error as the only visible content.
     */
    private void showError(int responseCode, boolean networkError) {
        errorStatusView.setData(responseCode, -1, networkError, true);
        errorStatusView.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.GONE);
        tv1.setVisibility(View.GONE);
    }
}
