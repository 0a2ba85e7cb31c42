/*
 * Runs the single-search request for a query and caches the tones and singers from the reply. Each
 * call records the query as the latest; a reply for an older query is dropped silently, so results
 * from slow requests cannot overwrite newer ones. isValidQuery sets the minimum query length, and
 * a private helper sorts tones into singer entries and tone entries.
 */
package br.com.fenrofen.rbt.ui.search;

import android.content.Context;

import br.com.fenrofen.rbt.data.model.search.SingleSearchRequest;
import br.com.fenrofen.rbt.data.model.search.SingleSearchResponse;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.data.model.tone.Tone;
import br.com.fenrofen.rbt.data.network.ServiceRequests;

import com.fenrofen.lib.http.HttpListener;
import com.fenrofen.lib.http.HttpResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SearchController {

    /**
     * With a minimum of 2, "a" is rejected and "ab" accepted; null is always rejected.
     */
    private static final int MIN_SEARCH_CHARACTERS = 2;
    private String lastQuery;
    private ArrayList<Tone> tones;
    private ArrayList<Singer> singers;

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public ArrayList<Singer> getSingers() {
        return singers;
    }

    public static boolean isValidQuery(String query) {
         return query != null && query.length() >= MIN_SEARCH_CHARACTERS;
    }

    private ArrayList<String> getTonesAndSingers(ArrayList<Tone> tones, ArrayList<Tone> foundTones, ArrayList<Singer> foundSingers) {
        // A limit one above the list size can never be reached, so this overload adds every
        // matching entry.
        return getTonesAndSingers(tones, foundTones, foundSingers, tones.size() + 1);
    }

    private ArrayList<String> getTonesAndSingers(ArrayList<Tone> tones, ArrayList<Tone> foundTones, ArrayList<Singer> foundSingers, int howMany) {
        ArrayList<String> searchedSingers = new ArrayList<>();



        for(Tone t : tones) {
            // Tones with a null or empty name are skipped; a tone whose name equals its artist
            // name counts as a singer entry.
            if (t.getName() != null && t.getName().compareTo("") != 0) {
                if (t.getName().compareTo(t.getArtistName()) == 0) {
                    if (foundSingers.size() < howMany) {
                        foundSingers.add(t.getSinger());
                    }
                } else {
                    if (foundTones.size() < howMany) {
                        foundTones.add(t);
                    }
                }
            }
        }

        return searchedSingers;
    }

    public void executeQuery(Context context, String query, final HttpListener<SingleSearchResponse> searchTonesResponseHttpListener) {
        SingleSearchRequest searchRequest = new SingleSearchRequest();
        // Asks only for the first page of results, records 0 to 5.
        searchRequest.setStartRecordNum(0);
        searchRequest.setEndRecordNum(5);
        searchRequest.setTerm(query);
        // Set before the request so a later call replaces it and marks this reply as stale.
        lastQuery = query;

        ServiceRequests.getSingleSearch(context, new HttpListener<SingleSearchResponse>() {
            public boolean onSuccess(HttpResponse response, SingleSearchResponse singleSearchResponse) {
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK && singleSearchResponse != null  && singleSearchResponse.getTones() != null) {
                    // E.g. typing "ab" then "abc": the "ab" reply finds lastQuery "abc", updates
                    // nothing, skips the listener and still returns true.
                    if (query.compareTo(lastQuery) == 0) {
                        tones = singleSearchResponse.getTones();
                        singers = singleSearchResponse.getSingers();
                        searchTonesResponseHttpListener.onSuccess(response, singleSearchResponse);
                    }
                } else {
                    // A non-200 code, a null body or a null tone list are all reported as a
                    // generic error.
                    searchTonesResponseHttpListener.onGenericError(response, singleSearchResponse);
                    return false;
                }

                return true;
            }

            public void onGenericError(HttpResponse response, SingleSearchResponse singleSearchResponse) {
                searchTonesResponseHttpListener.onGenericError(response, singleSearchResponse);
            }
        }, searchRequest);
    }

}
