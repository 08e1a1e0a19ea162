/*
 * Turns numbers into label text: format scales a value by an SI prefix from pico to tera, and
 * formatFixed only rounds to a fixed number of decimals, both in the default locale.
 */
package app.chart;

import java.util.Locale;

public abstract class SiFormatter
{
    public static String format(double v, int decimal)
    {
        // Checks run from largest to smallest and the first threshold met wins; e.g. 2500 with 2
        // decimals gives "2.50k". Zero gives "0", while negatives fall through to exponent form.
        String f = "%." + decimal + "f";
        String fe = "%." + decimal + "e";

        if (v >= 1e12) return String.format(Locale.getDefault(), f + "T", v / 1e12);
        if (v >= 1e9) return String.format(Locale.getDefault(), f + "G", v / 1e9);
        if (v >= 1e6) return String.format(Locale.getDefault(), f + "M", v / 1e6);
        if (v >= 1e3) return String.format(Locale.getDefault(), f + "k", v / 1e3);
        if (v >= 1) return String.format(Locale.getDefault(), f, v);
        if (v >= 1e-3) return String.format(Locale.getDefault(), f + "m", v * 1e3);
        if (v >= 1e-6) return String.format(Locale.getDefault(), f + "μ", v * 1e6);
        if (v >= 1e-9) return String.format(Locale.getDefault(), f + "n", v * 1e9);
        if (v >= 1e-12) return String.format(Locale.getDefault(), f + "p", v * 1e12);
        if (v == 0) return "0";
        return String.format(Locale.getDefault(), fe, v);
    }

    public static String formatFixed(double v, int decimal)
    {
        String f = "%." + decimal + "f";
        return String.format(Locale.getDefault(), f, v);
    }
}
