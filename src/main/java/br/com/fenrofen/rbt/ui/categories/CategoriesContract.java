/*
 * Lets the adapter report selected and unselected totals to its host screen.
 */
package br.com.fenrofen.rbt.ui.categories;

public interface CategoriesContract {
    void OnItemClick(int clickToSelect, int clickToUnselect);
}
