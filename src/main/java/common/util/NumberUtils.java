package common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/** Numbers written for a locale. */
public class NumberUtils
{
    /**
     * The number written in the locale's way, with the DecimalFormat pattern where one is given,
     * otherwise in the locale's plain number format (at most three fraction digits, so that a
     * double's binary tail, as in new BigDecimal(0.2), is not shown).
     */
    public static String formatNumber(BigDecimal number, String pattern, Locale locale)
    {
        Locale loc = (locale == null) ? Locale.getDefault() : locale;
        NumberFormat format;
        if (pattern != null && pattern.length() > 0)
        {
            format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(loc));
        }
        else
        {
            format = NumberFormat.getNumberInstance(loc);
        }
        return format.format(number);
    }
}
