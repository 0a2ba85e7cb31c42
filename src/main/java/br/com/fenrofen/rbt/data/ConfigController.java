/*
 * Lazily created singleton that holds the chosen country and currency symbol and applies locale
 * changes to the app's resources. The country is saved in preferences under KEY_COUNTRY_CODE in
 * lower case, and falls back to a string resource when nothing is saved. selectLanguageAndCountry
 * sets the default locale, caches the currency symbol and saves the country.
 * resetLanguageAndCountry goes back to Spanish and removes the saved country.
 */
package br.com.fenrofen.rbt.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.phone.CountryCodes;
import br.com.fenrofen.rbt.data.preferences.RbtPreferences;

import java.util.Locale;

public class ConfigController {

    private static ConfigController instance;
    private String currencySymbol;

    public static ConfigController getInstance() {
        if (instance == null) {
            instance = new ConfigController();
        }

        return instance;
    }

    private ConfigController() {
    }

    public String getCountryString(Context context){
        String countryCode = RbtPreferences.getPreference("KEY_COUNTRY_CODE");
        if(countryCode == null){
            return context.getString(R.string.rbt_country);
        }
        return countryCode;
    }

    public void setCountryString(String setCountryString){
        RbtPreferences.savePreference("KEY_COUNTRY_CODE", setCountryString.toLowerCase());
    }

    public long getCountryCode(){
        // Returns a fixed constant, whatever country is saved.
        return CountryCodes.MEXICO.idClaro;
    }

    public void selectLanguageAndCountry(Context context, String language, String country) {
        // An empty country leaves the default locale as it is, but the resources are still
        // refreshed from the current default.
        if (!"".equals(country)) {
             Locale locale = new Locale(language, country.toUpperCase());
             Locale.setDefault(locale);
        }

        Configuration config = new Configuration();

        config.locale = Locale.getDefault();

        // The symbol is cached on the singleton. getCurrencySymbol returns null until this method
        // has run in the current process.
        instance.currencySymbol = CurrencyController.getInstance().getCurrencySymbol(country);
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        if(country != null && !country.equals("")) {
            RbtPreferences.savePreference("KEY_COUNTRY_CODE", country.toLowerCase());
        }
    }

    public String getCurrencySymbol() {
        return instance.currencySymbol;
    }

    public void resetLanguageAndCountry(Context context) {
        // Only the language is set, so the default locale has no country after a reset.
        Locale.setDefault(new Locale("es"));

        Configuration config = new Configuration();

        config.locale = Locale.getDefault();

        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        RbtPreferences.removePreference("KEY_COUNTRY_CODE");
    }
}
