/*
 * Wraps one Java Locale, fixed at construction, in a serializable object; getLocale returns that
 * same instance.
 */
package common.locale;

import java.io.Serializable;
import java.util.Locale;

/** A locale that the program supports. */
public class AustinLocale implements Serializable
{
    private final Locale locale;

    public AustinLocale(Locale locale)
    {
        this.locale = locale;
    }

    public Locale getLocale()
    {
        return locale;
    }
}
