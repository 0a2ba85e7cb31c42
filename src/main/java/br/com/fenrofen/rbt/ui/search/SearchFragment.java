package br.com.fenrofen.rbt.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;

import com.fenrofen.lib.ui.utils.Util;

/**
 * Search tab: a search box, the recent searches while the box is empty, and SearchResultFragment
 * below it. Typed queries go through SearchSender, which broadcasts them to the result fragment
 * once the user stops typing for half a second.
 */
public class SearchFragment extends MainBaseFragment implements SearchSuggestionAdapter.OnSuggestionItemClickListener {

    private EditText searchText;
    private RecyclerView suggestionList;
    private View resultContainer;
    private SearchSuggestionAdapter suggestionAdapter;
    private SearchSender searchSender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rbt_search_fragment, container, false);

        mActivity.hideLogo();
        mActivity.disableTitle();
        mActivity.lockBar();

        searchText = (EditText) view.findViewById(R.id.rbt_searchFragment_edt);
        suggestionList = (RecyclerView) view.findViewById(R.id.rbt_searchFragment_suggestions);
        resultContainer = view.findViewById(R.id.rbt_searchFragment_result);

        suggestionAdapter = new SearchSuggestionAdapter(this);
        suggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestionList.setAdapter(suggestionAdapter);

        // The result list is a child fragment; a view rebuilt for the same tab keeps the one it had.
        if (getChildFragmentManager().findFragmentById(R.id.rbt_searchFragment_result) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.rbt_searchFragment_result, new SearchResultFragment())
                    .commit();
        }

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                onQueryChanged(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = textView.getText().toString().trim();
                    // A search confirmed on the keyboard is kept among the recent searches.
                    if (SearchController.isValidQuery(query)) {
                        suggestionAdapter.add(query);
                    }
                    Util.closeKeyBoard(getActivity());
                    return true;
                }
                return false;
            }
        });

        showSuggestions(searchText.getText().toString().trim().isEmpty());
        return view;
    }

    /**
     * An empty box shows the recent searches; otherwise the results are shown and a valid query
     * (two characters or more) is handed to the sender.
     */
    private void onQueryChanged(String query) {
        if (query.isEmpty()) {
            showSuggestions(true);
        } else {
            showSuggestions(false);
            if (searchSender != null && SearchController.isValidQuery(query)) {
                searchSender.addQuery(query);
            }
        }
    }

    private void showSuggestions(boolean show) {
        if (show) {
            suggestionAdapter.filterToAll();
            resultContainer.setVisibility(View.GONE);
            suggestionList.setVisibility(suggestionAdapter.getSuggestionsCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            suggestionAdapter.filterToEmpty();
            suggestionList.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v, String suggestion) {
        // Writing the suggestion in the box searches it through the text watcher.
        searchText.setText(suggestion);
        searchText.setSelection(searchText.getText().length());
        Util.closeKeyBoard(getActivity());
    }

    @Override
    public void onClickDel(View v, String suggestion) {
        if (suggestionAdapter.getSuggestionsCount() == 0) {
            suggestionList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab has its own search box, so the action bar is hidden while it is shown.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().hide();
        }

        // A quit sender cannot be restarted, so each resume starts a new one.
        searchSender = new SearchSender(getContext());
        searchSender.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (searchSender != null) {
            searchSender.quit();
            searchSender = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().show();
        }
    }
}
