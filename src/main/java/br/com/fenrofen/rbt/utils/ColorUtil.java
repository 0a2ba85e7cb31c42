package br.com.fenrofen.rbt.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import br.com.fenrofen.rbt.R;

import java.util.regex.Pattern;

/**
 * Colour helpers shared by the lists: the adapters hand out colour indices that cycle 0 to 5 by
 * position, and this class turns an index into its background. Values 1 to 5 select a named
 * colour; 0 and any other value, including -1, select yellow.
 */
public class ColorUtil {

    /**
     * "#RRGGBB" or "#AARRGGBB", the forms Color.parseColor accepts from the server.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    /**
     * Round background behind a contact's initials.
     */
    public static Drawable getColoredContactBackground(Context context, int color) {
        int drawable;

        switch (color) {
            case 1: drawable = R.drawable.contact_profile_background_orange; break;
            case 2: drawable = R.drawable.contact_profile_background_blue; break;
            case 3: drawable = R.drawable.contact_profile_background_red; break;
            case 4: drawable = R.drawable.contact_profile_background_green; break;
            case 5: drawable = R.drawable.contact_profile_background_blue_dark; break;
            default: drawable = R.drawable.contact_profile_background_yellow; break;
        }

        return ContextCompat.getDrawable(context, drawable);
    }

    /**
     * Background of a catalog name in the catalog list.
     */
    public static Drawable getColoredBackground(Context context, int color) {
        int drawable;

        switch (color) {
            case 1: drawable = R.drawable.catalog_background_orange; break;
            case 2: drawable = R.drawable.catalog_background_blue; break;
            case 3: drawable = R.drawable.catalog_background_red; break;
            case 4: drawable = R.drawable.catalog_background_green; break;
            case 5: drawable = R.drawable.catalog_background_blue_dark; break;
            default: drawable = R.drawable.catalog_background_yellow; break;
        }

        return ContextCompat.getDrawable(context, drawable);
    }

    /**
     * Header background of a catalog's detail, in the colour its name had in the list (the index
     * travels in the CATEGORY_COLOR argument).
     */
    public static Drawable getRespectiveColoredBackground(Context context, int color) {
        return getColoredBackground(context, color);
    }

    /**
     * True when the text is a colour that Color.parseColor reads in hex form.
     */
    public static boolean isValid(String color) {
        return color != null && HEX_COLOR.matcher(color.trim()).matches();
    }
}
