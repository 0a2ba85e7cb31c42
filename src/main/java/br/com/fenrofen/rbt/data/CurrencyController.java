/*
 * Lazily created singleton that returns a currency symbol for a country code, using a fixed
 * override for four lowercase codes and the default locale's currency symbol otherwise.
 */
package br.com.fenrofen.rbt.data;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CurrencyController {

    private String defaultCurrencySymbol;
    /**
     * Filled once by the static block; lookups are exact, so "PE" would not hit the "pe" entry.
     */
    private static Map<String, String> countryOveriddenCurrency;

    static {
        if (countryOveriddenCurrency == null) {
            countryOveriddenCurrency = new HashMap<>();
            countryOveriddenCurrency.put("ni", "$");
            countryOveriddenCurrency.put("hn", "$");
            countryOveriddenCurrency.put("sv", "$");
            countryOveriddenCurrency.put("pe", "S/");
        }
    }

    private static CurrencyController instance;

    public static CurrencyController getInstance() {
        if (instance == null)
            instance = new CurrencyController();

        return instance;
    }

    private CurrencyController() {
        defaultCurrencySymbol = Currency.getInstance(Locale.getDefault()).getSymbol();
    }

    /**
     * Example: "pe" gives "S/"; any other code, such as "br", gives the symbol of the device's
     * default locale, whatever country was passed.
     */
    public String getCurrencySymbol(String locale) {
        if (countryOveriddenCurrency.containsKey(locale)) {
            return countryOveriddenCurrency.get(locale);
        }
        return Currency.getInstance(Locale.getDefault()).getSymbol();
    }
}
