package common.web.webobjects.controls;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * One radio button of a group: the buttons of a group share the name and each has its own value.
 * The button is checked when the posted value of the group is its value.
 */
public class RadioInputCtrl extends InputCtrl
{
    private boolean checked;

    public RadioInputCtrl(AustinContext ctx, String name, String value, boolean checked)
    {
        super(ctx, name, value);
        this.checked = checked;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void populate(HttpServletRequest request)
    {
        String posted = request.getParameter(name);
        if (posted != null)
        {
            checked = posted.equals(value);
        }
    }

    private String getId()
    {
        return name + "_" + value;
    }

    /** A group's buttons share a name, so a button is found by its id. */
    public String getJSHandle()
    {
        return "document.getElementById('" + StringUtils.escapeForJS(getId()) + "')";
    }

    public String getHidden()
    {
        return checked ? super.getHidden() : "";
    }

    public String toString()
    {
        return "<input type=radio name=\"" + StringUtils.escapeForHTML(name) + "\" id=\""
            + StringUtils.escapeForHTML(getId()) + "\" value=\"" + StringUtils.escapeForHTML(value) + "\""
            + (checked ? " checked" : "") + getEventAttributes() + ">";
    }
}
