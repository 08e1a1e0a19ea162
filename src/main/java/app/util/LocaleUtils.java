/*
 * Maps the app's current resource locale to a list index and to a numeric locale id used by the
 * date formatting code. getLocale reads the primary configured locale, and getMatchedLocaleIndex
 * matches its language against a fixed list. getLocaleId turns that index into an id, redoing the
 * language check itself when the index is -1. Chinese is split by country into two entries in both
 * steps.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public abstract class LocaleUtils {
    public static Locale getLocale(Context con) {
        // API 24 and later expose a locale list, whose first entry is the primary locale; older
        // versions have a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            con.getResources().getConfiguration().getLocales();
            return con.getResources().getConfiguration().getLocales().get(0);
        } else {
            return con.getResources().getConfiguration().locale;
        }
    }

    public static int getMatchedLocaleIndex(Context con) {
        Locale current_locale = getLocale(con);

        // The two "zh" entries sit at indices 3 and 4. Matching is on language only and ignores
        // case.
        final String[] locales = new String[]{"en", "de", "fr", "zh", "zh", "it", "es", "pt", "ko", "ja", "ru", "hi"};

        String cur_lang = current_locale.getLanguage();
        String cur_country = current_locale.getCountry();
        Log.d("gsensor", "get_matched_locale_idx: Lang=" + cur_lang + ", country=" + cur_country);

        for (int i = 0; i < locales.length; i++) {
            // Any zh language returns here, so index 4 is only ever returned from this branch:
            // zh_TW gives 3 and zh_CN gives 4.
            if (i == 3) //cht 
            {
                if (cur_lang.compareToIgnoreCase(locales[3]) == 0) {
                    //     -> zh_HK, zh_MO, zh_TW -> zh_cht
                    if ((cur_country.compareToIgnoreCase("HK") == 0) || (cur_country.compareToIgnoreCase("MO") == 0) || (cur_country.compareToIgnoreCase("TW") == 0)) {
                        return 3;
                    } else {
                        return 4;
                    }
                }
            } else {
                if (cur_lang.compareToIgnoreCase(locales[i]) == 0)
                    return i;
            }
        }
        // -1 means the language matches none of the twelve entries.
        return -1;
    }

    public static int getLocaleId(Context con, int idx) {
        if (idx != -1) {
            // Indices 10 and 11 (ru, hi), and any other unlisted index, fall through to 1000.
            if (idx == 0) return 1000;
            if (idx == 1) return 1001;
            if (idx == 2) return 1002;
            if (idx == 5) return 1005;
            if (idx == 6) return 1006;
            if (idx == 7) return 1007;
            if (idx == 3) return 1003;
            if (idx == 4) return 1004;
            if (idx == 9) return 1009;
            if (idx == 8) return 1008;
            return 1000;
        } else {
            Locale current_locale = getLocale(con);
            final String[] locales = new String[]{"en", "de", "fr", "zh", "zh", "it", "es", "pt", "ko", "ja", "en"};
            final int[] localeID = new int[]{1000, 1001, 1002, 1003, 1004, 1005,
                    1006, 1007, 1008, 1009, 1010};
            String cur_lang = current_locale.getLanguage();
            String cur_country = current_locale.getCountry();
            Log.d("gsensor", "get_matched_locale_idx: Lang=" + cur_lang + ", country=" + cur_country);
            //special case for english, and zh
            if (cur_lang.compareToIgnoreCase(locales[0]) == 0) {
                // English is split by country: en_US gives 1000, while any other country, such as
                // en_GB, gives 1010.
                if (cur_country.compareToIgnoreCase("US") == 0) {
                    return 1000;
                } else {
                    return 1010;
                }
            } else if (cur_lang.compareToIgnoreCase(locales[3]) == 0) {
                //     -> zh_HK, zh_MO, zh_TW -> zh_cht
                if ((cur_country.compareToIgnoreCase("HK") == 0) || (cur_country.compareToIgnoreCase("MO") == 0) || (cur_country.compareToIgnoreCase("TW") == 0)) {
                    return 1003;
                } else {
                    return 1004;
                }
            } else {
                for (int i = 0; i < locales.length; i++) {
                    if (cur_lang.compareToIgnoreCase(locales[i]) == 0) {
                        return localeID[i];
                    }
                }
            }
            // Reached when the language matches none of the entries.
            return 1000;  //default

        }
    }
}
