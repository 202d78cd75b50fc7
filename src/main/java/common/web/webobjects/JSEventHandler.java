package common.web.webobjects;

/**
 * A piece of JavaScript that a control runs on one of its browser events. A page gives the code
 * as text, or a subclass writes it in render.
 */
public class JSEventHandler
{
    private String code;

    public JSEventHandler()
    {
        this.code = "";
    }

    public JSEventHandler(String code)
    {
        this.code = (code == null) ? "" : code;
    }

    /** Appends the handler's code to the buffer. */
    public void render(StringBuffer sb)
    {
        sb.append(code);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        render(sb);
        return sb.toString();
    }
}
