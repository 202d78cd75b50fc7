package common.web.webactions;

/**
 * A web action argument given as a JavaScript expression, evaluated in the browser when the
 * action is submitted (the value of a field, say), instead of a value fixed in the page.
 */
public class Exp
{
    private final String exp;

    public Exp(String exp)
    {
        this.exp = exp;
    }

    public String toString()
    {
        return exp;
    }
}
