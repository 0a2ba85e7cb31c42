/*
 * Shows one caller's details: initials, name and msisdn, the tones active for that caller, and
 * tones recommended by a server search. The caller arrives through safeSetArguments under
 * "EXTRA_CALLER", which has to happen before onCreateView because onCreateView reads caller
 * straight away. onCreateView first fills the shared tones list with the active tones.
 * setRecommendedForThisContact then uses that list to pick a random artist for the search and to
 * drop recommendations the caller already has. Playback through the shared player is stopped when
 * the fragment pauses.
 */
package br.com.fenrofen.rbt.ui.caller;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.DataProvider;
import br.com.fenrofen.rbt.data.model.caller.Caller;
import br.com.fenrofen.rbt.data.model.search.SearchToneRequest;
import br.com.fenrofen.rbt.data.model.search.SearchTonesResponse;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.RBTClient;
import br.com.fenrofen.rbt.data.network.RBTService;
import br.com.fenrofen.rbt.data.player.RbtMediaPlayer;
import br.com.fenrofen.rbt.data.tone.EditableToneAdapter;
import br.com.fenrofen.rbt.ui.main.MainBaseFragment;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallerFragment extends MainBaseFragment {

    private RecyclerView recyclerViewActiveTones, recyclerViewRecommendedForThisContact;
    private EditableToneAdapter activeTonesAdapter, recommendedTonesAdapter;
    private ProgressBar progressBar;
    private Caller caller;
    /**
     * Combined active tones and ringtones for the caller, filled by setActiveTonesForThisContact
     * and later read by the recommendation callback.
     */
    private ArrayList<Tone> tones;
    private LinearLayout linearLayoutRecommendedForThisContact;

    public CallerFragment() {
        // Created here so it is never null; setActiveTonesForThisContact clears and refills it.
        tones = new ArrayList<>();
    }

    @Override
    public void safeSetArguments(Bundle args) {
        super.safeSetArguments(args);
        caller = args.getParcelable("EXTRA_CALLER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.rbt_caller_detail_activity, null);
        processSavedInstance(savedInstanceState);

        mActivity.enableTitle();
        mActivity.setToolbarTitle(getResources().getString(R.string.contestone_title_edit_contact));
        mActivity.hideLogo();
        mActivity.enableBackButton();
        mActivity.lockBar();
        mActivity.getSupportActionBar().setElevation(0);

        recyclerViewActiveTones = v.findViewById(R.id.recyclerViewActiveTones);
        linearLayoutRecommendedForThisContact = v.findViewById(R.id.linearLayoutRecommendedForThisContact);
        recyclerViewRecommendedForThisContact = v.findViewById(R.id.recyclerViewRecommendedForThisContact);
        progressBar = v.findViewById(R.id.progressBar);
        TextView textViewContactInitial = v.findViewById(R.id.textViewContactInitial);
        String finalNameString = "";
        String initialLetter1, initialLetter2;
        initialLetter1 = initialLetter2 = "";

        // Initials follow the same rules as the list rows: the first letters of the first two
        // whitespace-separated words, or the first letter of a single word.
        if (caller.getName() != null && !caller.getName().isEmpty()) {
            String[] array = caller.getName().trim().split("\\s+");

            if (array.length > 1) {
                try {
                    initialLetter1 = array[0].substring(0, 1);
                    initialLetter2 = array[1].substring(0, 1);
                } catch (Exception ex) {
                    Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                }
                finalNameString = initialLetter1.concat(initialLetter2);
                textViewContactInitial.setText(finalNameString);
            } else {
                try {
                    finalNameString = array[0].substring(0, 1);
                    textViewContactInitial.setText(finalNameString);
                } catch (Exception ex) {
                    Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                }
            }
        } else {
            // A caller without a name takes initials from the phone number split on single spaces;
            // "11 98765-4321" gives "19", and a number with no space gives just its first digit.
            String[] array = caller.getPhoneNumber().split(" ");

            if (array.length > 1) {
                try {
                    initialLetter1 = array[0].substring(0, 1);
                    initialLetter2 = array[1].substring(0, 1);
                } catch (Exception ex) {
                    Log.d("CallerException", "onBindViewHolder: Exception : " + ex.getMessage());
                }
                finalNameString = initialLetter1.concat(initialLetter2);
                textViewContactInitial.setText(finalNameString);
            } else {
                textViewContactInitial.setText(array[0].substring(0, 1));
            }
        }

        ((TextView) v.findViewById(R.id.rbt_callerListActivity_title)).setText(caller.getName() != null ? caller.getName() : "");
        ((TextView) v.findViewById(R.id.rbt_callerListActivity_phone)).setText(caller.getMsisdn() != null ? caller.getMsisdn() : "");
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        // This order is required: the recommendation search reads tones, which
        // setActiveTonesForThisContact fills first.
        setActiveTonesForThisContact();
        setRecommendedForThisContact();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared player so playback does not continue while the fragment is paused.
        RbtMediaPlayer.getInstance(getContext()).stop();
    }

    private void setActiveTonesForThisContact() {
        tones.clear();
        // Start with the caller's tones, then append only those ringtones whose id is not already
        // present.
        tones.addAll(DataProvider.getInstance().getTonesFromCaller(caller));

        ArrayList<Tone> tonesRingToneFromCaller = DataProvider.getInstance().getRingtonesFromCaller(caller);

        for (int i = 0; i < tones.size(); i++) {
            for (int j = 0; j < tonesRingToneFromCaller.size(); j++) {
                // Ids A,B in tones and B,C in ringtones leave only C to append, giving A,B,C; j--
                // keeps the index on the element that slid into slot j.
                if (tones.get(i).getId().equals(tonesRingToneFromCaller.get(j).getId())) {
                    tonesRingToneFromCaller.remove(j);
                    j--;
                }
            }
        }

        tones.addAll(tonesRingToneFromCaller);

        // When the combined list is empty, no adapter is attached and the active list keeps its
        // layout visibility.
        if (tones != null && !tones.isEmpty()) {
            activeTonesAdapter = new EditableToneAdapter();
            if (tones.isEmpty()) {
                recyclerViewActiveTones.setVisibility(View.GONE);
            } else {
                recyclerViewActiveTones.setVisibility(View.VISIBLE);
                activeTonesAdapter.setTones(tones);
                recyclerViewActiveTones.setHasFixedSize(true);
                recyclerViewActiveTones.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerViewActiveTones.setAdapter(activeTonesAdapter);
            }
        }
    }

    /**
     * Without active tones the recommendation section is hidden and no request is sent.
     */
    private void setRecommendedForThisContact() {
        if (tones != null) {
            if (tones.size() > 0) {
                RBTService rbtService = RBTClient.getAPIService(getContext());
                Tone tone = new Tone();
                Singer singer = new Singer();
                SearchToneRequest searchToneRequest = new SearchToneRequest();
                // Random index in the range 0 to tones.size()-1; the search is by that tone's
                // artist name only.
                int idx = new Random().nextInt(tones.size());
                singer.setName(tones.get(idx).getArtistName());
                tone.setSinger(singer);
                searchToneRequest.setTone(tone);
                searchToneRequest.setEndRecordNum(4);
                searchToneRequest.setStartRecordNum(0);
                // Asynchronous call; the callback runs later and changes the views, so these
                // fields must still point at this view's widgets by then.
                rbtService.searchTone(RBTClient.getHeaders(getContext()), searchToneRequest).enqueue(new Callback<SearchTonesResponse>() {
                    @Override
                    public void onResponse(Call<SearchTonesResponse> call, Response<SearchTonesResponse> response) {
                        // The progress bar is hidden only on the path that shows results; an
                        // unsuccessful response, a failure or an empty result hides the whole
                        // recommendation section instead.
                        if (response.isSuccessful()) {
                            ArrayList<Tone> tonesToShow = new ArrayList<>();

                            // A missing body or tone list leaves tonesToShow empty, which hides
                            // the section below.
                            if (response.body() != null) {
                                if (response.body().getTones() != null)
                                    tonesToShow = response.body().getTones();
                            }

                            // Drop recommendations the contact already has
                            for (int i = 0; i < tones.size(); i++) {
                                for (int j = 0; j < tonesToShow.size(); j++) {
                                    if (tones.get(i).getId().equals(tonesToShow.get(j).getId())) {
                                        tonesToShow.remove(j);
                                        j--;
                                    }
                                }
                            }

                            if (tonesToShow != null) {
                                if (!tonesToShow.isEmpty()) {
                                    // A new adapter is built for each response and gets only the
                                    // tones the caller does not already have.
                                    recommendedTonesAdapter = new EditableToneAdapter();
                                    recommendedTonesAdapter.setTones(tonesToShow);
                                    recyclerViewRecommendedForThisContact.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    recyclerViewRecommendedForThisContact.setHasFixedSize(true);
                                    recyclerViewRecommendedForThisContact.setLayoutManager(new LinearLayoutManager(getContext()));
                                    recyclerViewRecommendedForThisContact.setAdapter(recommendedTonesAdapter);
                                } else {
                                    linearLayoutRecommendedForThisContact.setVisibility(View.GONE);
                                }
                            } else {
                                linearLayoutRecommendedForThisContact.setVisibility(View.GONE);
                            }
                        } else {
                            linearLayoutRecommendedForThisContact.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchTonesResponse> call, Throwable t) {
                        linearLayoutRecommendedForThisContact.setVisibility(View.GONE);
                    }
                });
            } else
                linearLayoutRecommendedForThisContact.setVisibility(View.GONE);
        } else {
            linearLayoutRecommendedForThisContact.setVisibility(View.GONE);
        }
    }
}
