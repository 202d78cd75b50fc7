package common.locale;

import java.io.Serializable;
import java.text.MessageFormat;

/** A message text, filled with its arguments. */
public class AustinMessage implements Serializable
{
    private final String text;

    public AustinMessage(String text)
    {
        this.text = text;
    }

    public String toString()
    {
        return text;
    }

    /** The text filled with the arguments. */
    public String toString(Object[] args)
    {
        return MessageFormat.format(text, args);
    }
}
