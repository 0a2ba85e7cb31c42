/*
 * Keeps one application-wide PhoneMaskHandler in a static field and exposes static helpers that
 * all delegate to it. getCreateHandlerInstance picks the implementation from the country string in
 * ConfigController and, in most branches, also selects language and country there. It must run
 * before any helper, because getMaskHandlerInstance only returns the field and never creates a
 * handler. removeCurrentPhoneMaskHandler clears the handler and resets the configuration, after
 * which it has to be created again.
 */
package br.com.fenrofen.rbt.data.phone;

import android.content.Context;
import android.widget.EditText;

import br.com.fenrofen.rbt.R;
import br.com.fenrofen.rbt.data.ConfigController;

import com.fenrofen.lib.ui.views.listeners.PhoneMaskHandler;
import com.fenrofen.lib.ui.views.listeners.PhoneNumberTextWatcher;

public class RbtPhoneFactory {

    /**
     * Null until getCreateHandlerInstance runs and again after removeCurrentPhoneMaskHandler; the
     * delegating helpers call methods on it directly, so they throw NullPointerException in those
     * windows.
     */
    private static PhoneMaskHandler phoneMaskHandler = null;

    public static String getPhoneCode(String number)
    {
        return getMaskHandlerInstance().getPhoneCode(number);
    }

    public static int getMinMaskedPhoneLength()
    {
        return getMaskHandlerInstance().getMinMaskedPhoneLength();
    }

    public static PhoneNumberTextWatcher createPhoneNumberTextWatcher(EditText editText)
    {
        return new PhoneNumberTextWatcher(editText, getMaskHandlerInstance());
    }

    public static PhoneMaskHandler getMaskHandlerInstance()
    {
        return phoneMaskHandler;
    }

    public static PhoneMaskHandler getCreateHandlerInstance(Context context) {

        // Branch order decides ties: "ar", "br" and "co" are checked before the resource list, so
        // they never reach the generic handler. A code in that list is taken by it even if it is
        // "pe" or "ec".
        String countryCode = ConfigController.getInstance().getCountryString(context);

        if(countryCode.compareTo("ar") == 0)
        {
            phoneMaskHandler = new ArgentinaPhoneMaskHandler();
            ConfigController.getInstance().selectLanguageAndCountry(context, "es", countryCode);
        }
        else if(countryCode.compareTo("br") == 0)
        {
            phoneMaskHandler = new BrazilPhoneMaskHandler();
            ConfigController.getInstance().selectLanguageAndCountry(context, "pt", countryCode);
        }
        else if(countryCode.compareTo("co") == 0)
        {
            phoneMaskHandler = new ColombiaPhoneMaskHandler();
            ConfigController.getInstance().selectLanguageAndCountry(context, "es", countryCode);
        }
        else if (isCtInCenam(countryCode, context))
        {
            phoneMaskHandler = new CenamPhoneMaskHandler(countryCode);
            ConfigController.getInstance().selectLanguageAndCountry(context, "es", countryCode);
        }
        else if ("".equals(countryCode)) {
            phoneMaskHandler = new CenamPhoneMaskHandler();
        }
        else if(countryCode.compareTo("pe") == 0)
        {
            phoneMaskHandler = new PeruPhoneMaskHandler();
            ConfigController.getInstance().selectLanguageAndCountry(context, "es", countryCode);
        }
        else if(countryCode.compareTo("ec") == 0)
        {
            phoneMaskHandler = new EquadorPhoneMaskHandler();
            ConfigController.getInstance().selectLanguageAndCountry(context, "es", countryCode);
        }
        else//mexico
        {
            // Any code not matched above, such as "mx" or "us", ends up here, with Spanish as the
            // language.
            phoneMaskHandler = new MexicoPhoneMaskHandler();
            ConfigController.getInstance().selectLanguageAndCountry(context, "es", countryCode);
        }

        return phoneMaskHandler;
    }

    public static String putMask(String number)
    {
        return getMaskHandlerInstance().applyMask(number);
    }

    public static String putMaskWithoutPrefix(String number)
    {
        return getMaskHandlerInstance().applyMaskWithoutPrefix(number);
    }

    public static boolean isCtInCenam(String countryCode, Context context) {
        // Matching is case-insensitive, so a code differs from an array entry only in letter case
        // still counts as a member.
        String[] values = context.getResources().getStringArray(R.array.rbt_cenam_countries_codes);
        for (String value: values) {
            if (value.equalsIgnoreCase(countryCode)) {
                return true;
            }
        }
        return false;
    }

    public static void removeCurrentPhoneMaskHandler(Context context)
    {
        // Clearing the field first means any helper call before the next getCreateHandlerInstance
        // finds no handler.
        phoneMaskHandler = null;
        ConfigController.getInstance().resetLanguageAndCountry(context);
    }
}
