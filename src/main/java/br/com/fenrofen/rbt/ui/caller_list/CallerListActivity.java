/*
 * Shows a filterable list of callers that the user can pick from, and returns only the newly
 * picked ones as the activity result. On each resume it rebuilds the preselected list from
 * DataProvider for the incoming tone, using the ringtone lookup or the tone lookup as set by the
 * RINGTONE extra. readCallers then hands the stored callers to CallerLoader's asynchronous loader
 * behind a loading dialog, and builds a fresh CallerAdapter from what comes back. The adapter's
 * selection callback enables the add button while callers are added, and that button packs the new
 * selection, the tone and the ringtone flag into an OK result.
 */
package br.com.fenrofen.rbt.ui.caller_list;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.CallerLoader;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.ui.BaseActivity;
import br.com.fenrofen.rbt.ui.caller.CallerAdapter;
import br.com.fenrofen.rbt.ui.dialogs.LoadingDialog;

import com.fenrofen.lib.ui.views.ExpandedSearchView;

import java.util.ArrayList;

public class CallerListActivity extends BaseActivity {

    public static final String EXTRA_CALLERS_TO_ADD_LIST = "EXTRA_CALLERS_TO_ADD_LIST";
    public static final String EXTRA_BUTTON = "EXTRA_BUTTON";

    private RecyclerView mRecyclerView;
    private CallerAdapter mAdapter;
    private ExpandedSearchView searchView;
    private ImageView tvAdd;
    private TextView tvEmptyList;
    private ArrayList<Caller> mSelectedContactsList;
    private boolean selectAll = false;
    private boolean ringtone = false;

    private LoadingDialog loadingDialog;

    private Tone tone;

    private static final int RBT_CONTACT_PERMISSION_RESPONSE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. A denial, or an empty result from a cancelled
        // request, closes the screen, while a grant retries the load.
        if (requestCode == RBT_CONTACT_PERMISSION_RESPONSE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readCallers();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything saved, including the view state the framework just
        // stored, so a recreated screen starts empty and reloads in onResume.
        outState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rbt_caller_list_activity);

        // The tone extra is optional. With no extras, tone stays null and onResume starts from an
        // empty selection.
        if (getIntent().getExtras() != null) {
            tone = getIntent().getExtras().getParcelable("EXTRA_TONE");
        }
        loadingDialog = new LoadingDialog(this);
        // This flag picks which DataProvider lists are read in onResume and readCallers, and it is
        // echoed back in the result.
        ringtone = getIntent().getBooleanExtra("RINGTONE", false);

        mRecyclerView = (RecyclerView) findViewById(R.id.rbt_callerListActivity_list);
        searchView = (ExpandedSearchView) findViewById(R.id.rbt_callerListActivity_search);
        // The search box stays hidden until the loader calls back with callers.
        searchView.setVisibility(View.INVISIBLE);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change re-filters the adapter with the whole current text, not just
                // the changed part.
                mAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        tvEmptyList = (TextView) findViewById(R.id.rbt_callerListActivity_empty);

        tvAdd = findViewById(R.id.rbt_contactListFragment_btAdd);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        Toolbar toolbar = findViewById(R.id.rbt_callerListActivity_toolbar);
        setSupportActionBar(toolbar);
        enableBackButton();
        hideLogo();
        enableTitle();
        setToolbarTitle(R.string.rbt_screen_title_callers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The add button starts disabled on every resume and is enabled only by the adapter's
        // selection callback.
        tvAdd.setEnabled(false);
        if (tone == null) {
            mSelectedContactsList = new ArrayList<>();
        } else {
            // Callers already bound to this tone are looked up in the list that matches the
            // ringtone flag. A null lookup is replaced below, so the adapter always receives a
            // list.
            if (ringtone)
                mSelectedContactsList = DataProvider.getInstance().findCallersFromRingtone(tone);
            else
                mSelectedContactsList = DataProvider.getInstance().findCallersFromTone(tone);

            if (mSelectedContactsList == null) {
                mSelectedContactsList = new ArrayList<>();
            }
        }

        if (mAdapter != null) {
            // The old adapter's selection is cleared before readCallers replaces the adapter.
            mAdapter.clearSelected();
        }

        // All content is hidden while loading; the loader callback decides what becomes visible
        // again.
        tvEmptyList.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);


        readCallers();
    }

    /**
     * Runs on every resume and after a permission grant. It picks the stored caller list by the
     * ringtone flag, shows the dialog, and lets the callback rebuild the adapter and the
     * visibility of the views.
     */
    private void readCallers() {

        ArrayList<Caller> callers;

        if (ringtone)
            callers = DataProvider.getInstance().getCallersRingtone();
        else
            callers = DataProvider.getInstance().getCallers();

        loadingDialog.show();
        CallerLoader.readContactsAndMergeAsync(getApplicationContext(), callers, new CallerLoader.ReadContactsListener() {
            @Override
            public void onFinish(final ArrayList<Caller> callers) {

                loadingDialog.dismiss();
                tvEmptyList.setVisibility(View.GONE);

                // A new adapter is built on every load, seeded with the loaded callers and the
                // preselected ones. Its listener enables the add button only while getNAdded is
                // non-zero, e.g. one new pick enables it and unpicking it disables it again.
                mAdapter = new CallerAdapter(CallerListActivity.this, callers, mSelectedContactsList, new CallerAdapter.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(ArrayList<Caller> selectedContacts) {
                        if (mAdapter.getNAdded() != 0) {
                            tvAdd.setEnabled(true);
                        } else {
                            tvAdd.setEnabled(false);
                        }
                    }
                });

                // With no callers, the empty message replaces the list and the adapter is not
                // attached.
                if(callers.size() == 0){
                    tvEmptyList.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                else{
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mRecyclerView.setAdapter(mAdapter);
                }
                // The search box is shown in both the empty case and the non-empty case.
                searchView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(Exception error) {
                // A loader error is only logged here.
                Log.d("CALLER_LIST", "onError: " + error.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the back arrow, closes the screen without setting a result.
        finish();
        return true;
    }

    /**
     * Called only from the add button, which is enabled only after the adapter exists. Only the
     * adapter's newly selected callers are sent, together with the tone and ringtone flag so the
     * receiver knows which list they belong to.
     */
    private void finishWithResult() {
        Bundle conData = new Bundle();
        conData.putParcelableArrayList(EXTRA_CALLERS_TO_ADD_LIST, mAdapter.getNewSelectedCallers());
        conData.putParcelable("EXTRA_TONE", tone);
        conData.putBoolean("RINGTONE", ringtone);

        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
