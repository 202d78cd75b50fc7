package common.web.webobjects.controls;

import common.context.AustinContext;
import common.util.StringUtils;

/** A text area for editing a script or other long text. */
public class EditorPaneCtrl extends InputCtrl
{
    private int rows = 10;
    private int cols = 80;
    private String title;

    public EditorPaneCtrl(AustinContext ctx, String name, String value)
    {
        super(ctx, name, value);
    }

    public void setRows(int rows)
    {
        this.rows = rows;
    }

    /** A title written above the pane. */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /** JavaScript that puts the value of the expression into the pane. */
    public String setValueExp(String exp)
    {
        return getJSHandle() + ".value = " + exp + ";";
    }

    /** The JavaScript expression for the pane's text. */
    public String getValueExp()
    {
        return getJSValueExp();
    }

    public String toString()
    {
        return ((title == null) ? "" : "<b>" + StringUtils.escapeForHTML(title) + "</b><br>")
            + "<textarea class=form name=\"" + StringUtils.escapeForHTML(name) + "\" rows=" + rows + " cols=" + cols
            + " style=\"font-family:monospace\"" + getEventAttributes() + ">" + StringUtils.escapeForHTML(value)
            + "</textarea>";
    }
}
