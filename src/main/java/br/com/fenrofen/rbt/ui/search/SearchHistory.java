/*
 * Keeps recent search strings in a lazily created singleton, stored in one preference as a single
 * string joined with a fixed separator. The list is read once when the singleton is first created,
 * and every change writes it back through save. addOnTop inserts newest first and keeps at most
 * five entries. replaceIfSubstring instead replaces an entry the new search contains, or appends.
 * getSearches hands out a copy.
 */
package br.com.fenrofen.rbt.ui.search;

import br.com.fenrofen.rbt.data.preferences.RbtPreferences;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistory {

    private static final String SEPARATOR = "@1_-;:-";
    private static SearchHistory instance = null;
    private ArrayList<String> searches;

    private SearchHistory() {
        String preference = RbtPreferences.getPreference("KEY_SEARCH_HISTORY");

        if (preference != null) {
            String[] searchesArray = preference.split(SEPARATOR);
            searches = new ArrayList<>( Arrays.asList(searchesArray));
        } else {
            searches = new ArrayList<>();
        }
    }

    public static SearchHistory getInstance() {
        if(instance == null) {
            instance = new SearchHistory();
        }
        return instance;
    }

    public ArrayList<String> getSearches() {
        // Returns a copy so callers cannot change the stored history.
        return new ArrayList<>( searches);
    }

    public boolean addOnTop(String newSearch) {
        searches.add(0, newSearch);
        // E.g. five stored searches plus a new one make six, so the oldest at the end is dropped.
        while (searches.size() > 5) {
            searches.remove(searches.size() - 1);
        }

        save();

        return false;
    }

    public boolean replaceIfSubstring(String newSearch) {
        for(int i = 0; i < searches.size(); i++) {
            // Only the first entry contained in the new text is replaced: with "rock" stored,
            // "rock nacional" takes its place and true is returned; with no such entry the search
            // is appended without a size cap and false is returned.
            if (newSearch.contains(searches.get(i))) {
                searches.set(i, newSearch);
                save();

                return true;
            }
        }

        searches.add(newSearch);

        save();

        return false;
    }

    public void remove(String toBeRemoved) {
        for(int i = 0; i < searches.size(); i++) {
            // Removes only the first exact match; the history is saved even when nothing matched.
            if (searches.get(i).compareTo(toBeRemoved) == 0) {
                searches.remove(i);
                break;
            }
        }

        save();
    }

    public void save() {
        save(searches, false);
    }

    public void save(ArrayList<String> searchesListToBeSaved) {
        save(searchesListToBeSaved, true);
    }

    /**
     * With replace true the given list becomes the in-memory history; either way the list is
     * joined with no trailing separator, and a null or empty list removes the preference.
     */
    public void save(ArrayList<String> searchesListToBeSaved, boolean replace) {
        if (replace) {
            searches = new ArrayList<>(searchesListToBeSaved);
        }

        if (searchesListToBeSaved == null || searchesListToBeSaved.size() == 0) {
            RbtPreferences.removePreference("KEY_SEARCH_HISTORY");
        } else {
            StringBuilder stringToBeSaved = new StringBuilder();
            for (int i = 0; i < searchesListToBeSaved.size(); i++) {
                if (i == 0) {
                    stringToBeSaved.append(searchesListToBeSaved.get(i));
                } else {
                    stringToBeSaved.append(SEPARATOR);
                    stringToBeSaved.append(searchesListToBeSaved.get(i));
                }
            }

            RbtPreferences.savePreference("KEY_SEARCH_HISTORY", stringToBeSaved.toString());
        }
    }

}
