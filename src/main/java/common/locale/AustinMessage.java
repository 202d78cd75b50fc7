package common.locale;

import java.io.Serializable;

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
}
