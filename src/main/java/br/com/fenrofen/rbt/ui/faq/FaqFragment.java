/*
 * Loads the FAQ list from the service when the base list fragment calls doRequest, and hands a
 * FaqAdapter or an error to the base class. Pull-to-refresh is turned off and the toolbar title is
 * set when the view is created. A 200 or 204 reply is passed to setContentSuccess, with a null
 * adapter when the reply has no body. Any other status goes to setError with the status and
 * connection flag.
 */
package br.com.fenrofen.rbt.ui.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.model.faq.HelpFaqResponse;
import br.com.fenrofen.rbt.data.network.ServiceRequests;
import br.com.fenrofen.rbt.ui.main.MainBaseListFragment;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;

import java.net.HttpURLConnection;

public class FaqFragment extends MainBaseListFragment {

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything the superclass put into outState, so no saved state reaches a
        // recreated fragment.
        outState.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        disableRefresh();

        mActivity.setToolbarTitle(R.string.rbt_help_faq_fragment_title);

        return view;
    }

    @Override
    protected void doRequest(boolean request) {
        ServiceRequests.getFaq(getContext(), new HttpListener<HelpFaqResponse>() {
            @Override
            public boolean onSuccess(HttpResponse response, HelpFaqResponse responseObject) {
                // Both 200 and 204 count as success; onSuccess returns what setContentSuccess
                // returns.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK || response.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    if(responseObject != null){
                        FaqAdapter adapter = new FaqAdapter(responseObject.getQuestions());
                        return setContentSuccess(adapter, response.getResponseCode(), response.isConnectToNetwork());
                    }else{
                        return setContentSuccess(null, response.getResponseCode(), response.isConnectToNetwork());
                    }
                } else {
                    // Any other status is handled like a generic error, and false is returned.
                    onGenericError(response, responseObject);
                }
                return false;
            }
            @Override
            public void onGenericError(HttpResponse response, HelpFaqResponse responseObject) {
                setError(response.getResponseCode(), response.isConnectToNetwork());
            }
        });
    }
}
