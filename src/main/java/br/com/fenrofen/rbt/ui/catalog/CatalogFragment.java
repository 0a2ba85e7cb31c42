/*
 * Fetches the list of catalogs and shows them as CatalogAdapter rows in a one-column grid, or a
 * message when the request fails or returns no body. The request starts from onCreateView each
 * time the view is created, with a progress bar shown until the callback runs. The support action
 * bar is hidden while the fragment is resumed and shown again on stop, and the activity's logo and
 * title are turned off when the view is created.
 */
package br.com.fenrofen.rbt.ui.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.analytics.type.ScreenType;
import br.com.fenrofen.rbt.data.model.catalog.CatalogsResponse;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogFragment extends MainBaseFragment {

    private ProgressBar progressBar;
    private RecyclerView categoriesView;
    private TextView textViewCatalogMessage;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without a parent, so the root's layout_ attributes are not resolved
        // against a container.
        final View rootView = inflater.inflate(R.layout.contestone_categories_fragment, null);

        progressBar = (ProgressBar) rootView.findViewById(R.id.contestone_categories_fragment_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        textViewCatalogMessage = (TextView) rootView.findViewById(R.id.textViewCatalogMessage);
        textViewCatalogMessage.setVisibility(View.GONE);

        categoriesView = (RecyclerView) rootView.findViewById(R.id.contestone_categories_fragment_content);

        mActivity.hideLogo();
        mActivity.disableTitle();
        mActivity.lockBar();

        RBTClient.getAPIService(getContext()).getCatalogList(RBTClient.getHeaders(getContext())).enqueue(new Callback<CatalogsResponse>() {
            @Override
            public void onResponse(Call<CatalogsResponse> call, Response<CatalogsResponse> response) {
                // A successful response with a body builds the adapter. A failed status or an
                // empty body falls through to setCatalogErrorMessage.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        CatalogAdapter adapter = new CatalogAdapter(response.body().getCatalogs(), mActivity);
                        LinearLayoutManager linearLayout = new LinearLayoutManager(rootView.getContext());
                        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
                        // A grid with a span count of 1 lays the categories out in a single
                        // column.
                        categoriesView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                        categoriesView.setAdapter(adapter);

                        progressBar.setVisibility(View.GONE);
                        textViewCatalogMessage.setVisibility(View.GONE);

                        // Sets the screen key for logging and clears the category key that
                        // CatalogAdapter fills in when a row is tapped.
                        RbtPreferences.savePreference("KEY_SCREEN_TO_LOG", ScreenType.CATEGORY.nameLower());
                        RbtPreferences.savePreference("KEY_CATEGORY_TO_LOG", "");
                    } else
                        setCatalogErrorMessage();
                } else
                    setCatalogErrorMessage();
            }

            @Override
            public void onFailure(Call<CatalogsResponse> call, Throwable t) {
                // A network failure shows the same message as an error response.
                setCatalogErrorMessage();
            }
        });

        return rootView;
    }

    private void setCatalogErrorMessage() {
        // Removing the adapter clears any rows already shown behind the message.
        categoriesView.setAdapter(null);
        progressBar.setVisibility(View.GONE);
        textViewCatalogMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity and the support action bar are both null-checked before the bar is hidden.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            if (appCompatActivity.getSupportActionBar() != null)
                appCompatActivity.getSupportActionBar().hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Shows the action bar again so the screens that follow get it back.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            if (appCompatActivity.getSupportActionBar() != null)
                appCompatActivity.getSupportActionBar().show();
        }
    }
}
