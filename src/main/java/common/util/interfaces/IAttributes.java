package common.util.interfaces;

import java.util.HashMap;

/** Named values (one or more texts a name) that can be written as one text and read back. */
public interface IAttributes
{
    /** Sets the value of the name (a number as its text). */
    void addToValues(String name, Object value);

    void addToValues(String name, int value);

    /** The first value of the name, or null. */
    String getValue(String name);

    /** The values by name: name to ArrayList of texts. */
    HashMap getAll();

    /** The values as one text, "name=value" pairs joined by '&amp;', each part URL-encoded (Attributes.unflatten reads it back). */
    String flatten();
}
