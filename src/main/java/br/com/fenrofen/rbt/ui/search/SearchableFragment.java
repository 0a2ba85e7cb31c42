package br.com.fenrofen.rbt.ui.search;

/**
 * Interface implemented by fragments that share data with search bar
 */
public interface SearchableFragment extends SearchFragmentInterface {

	/**
	 * Update search query.
	 *
	 * @param query search query
	 */
	void setQuery(String query);

	/**
	 * Execute a search by query.
	 *
	 * @param query search query
	 */
	void executeQuery(String query);
}
