/*
 * Shows a two-column grid of catalogs fetched from the API and lets the user pick some of them
 * before closing. onCreate starts the request and wires the buttons, and a successful response
 * hands the catalog list to ConfigureRecylerView, which builds a CategoriesAdapter sharing that
 * same list. The adapter flips each catalog's selected flag in place and reports counts back
 * through OnItemClick, which swaps between the disabled and enabled OK buttons. Confirming reads
 * the selected flags from the shared list, stores the chosen ids in preferences and returns
 * RESULT_OK. Skipping, a failed request or an error status closes the screen without setting a
 * result.
 */
package br.com.fenrofen.rbt.ui.categories;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.analytics.SendEvents;
import br.com.fenrofen.rbt.data.analytics.event.Categories;
import br.com.fenrofen.rbt.data.model.catalog.Catalog;
import br.com.fenrofen.rbt.data.model.catalog.CatalogsResponse;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesActivity extends AppCompatActivity implements CategoriesContract {

    private RecyclerView categoriesView;
    private ProgressBar progressBar;
    /**
     * This is the same list instance the adapter changes, so selections made in the grid are
     * visible here when OK is pressed. It is set only once the request succeeds with a body.
     */
    private List<Catalog> mList;
    private Button btOkDisabled;
    private Button btOkEnabled;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops everything the superclass just saved, so a recreated activity starts with no
        // restored view state.
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contestone_categories_activity);
        categoriesView = findViewById(R.id.categories_list_content);
        progressBar = findViewById(R.id.contestone_categories_list_progressBar);
        progressBar.setVisibility(View.VISIBLE);


        // The request runs asynchronously. The progress bar shown above stays up until a body is
        // rendered or a successful empty response arrives.
        RBTClient.getAPIService(this).getCatalogList(RBTClient.getHeaders(this)).enqueue(new Callback<CatalogsResponse>() {
            @Override
            public void onResponse(Call<CatalogsResponse> call, Response<CatalogsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        mList = response.body().getCatalogs();
                        ConfigureRecylerView(mList);
                    } else {
                        // A successful but empty body leaves the grid empty and hides the spinner
                        // instead of closing the screen.
                        categoriesView.setAdapter(null);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A status outside 2xx closes the screen. No result is set, so the caller
                    // receives RESULT_CANCELED, the same as in onFailure.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CatalogsResponse> call, Throwable t) {
                finish();
            }
        });

        findViewById(R.id.categories_list_btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip logs the event with true, while confirming below logs it with false.
                SendEvents.sendCategories(getApplicationContext(), new Categories(true));
                finish();
            }
        });

        btOkDisabled = findViewById(R.id.categories_list_btn_ok_disabled);
        btOkEnabled = findViewById(R.id.categories_list_btn_ok_enabled);
        btOkEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedIdsCh = new ArrayList<>();
                for (Catalog cat : mList) {
                    if (cat.isSelected()) {
                        selectedIdsCh.add(String.valueOf(cat.getId()));
                    }
                }

                // With nothing selected the tap does nothing and the screen stays open.
                if (selectedIdsCh.size() != 0) {
                    RbtPreferences.savePreference("KEY_CATEGORIES_IS_SELECTED", true);
                    // The ids are stored as one comma-joined string, e.g. catalogs 3 and 7 become
                    // "3,7".
                    RbtPreferences.savePreference("KEY_CATEGORIES_SELECTED", TextUtils.join(",", selectedIdsCh));

                    SendEvents.sendCategories(getApplicationContext(), new Categories(false));
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void ConfigureRecylerView(final List<Catalog> list) {

        final CategoriesAdapter catalogsAdapter = new CategoriesAdapter(list, this, this);
        // Two columns are used, and the adapter's isFooter decides which item, if any, takes a
        // full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        categoriesView.setLayoutManager(layoutManager);
        categoriesView.setAdapter(catalogsAdapter);
        // The footer item spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return catalogsAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void OnItemClick(int clickToSelect, int clickToUnselect) {
        // The adapter always passes 0 as the second argument, so OK is enabled exactly when at
        // least one catalog is selected. For example, 2 vs 0 enables it and 0 vs 0 disables it.
        if (clickToSelect > clickToUnselect) {
            btOkDisabled.setVisibility(View.GONE);
            btOkEnabled.setVisibility(View.VISIBLE);
        } else {
            btOkDisabled.setVisibility(View.VISIBLE);
            btOkEnabled.setVisibility(View.GONE);
        }
    }
}
