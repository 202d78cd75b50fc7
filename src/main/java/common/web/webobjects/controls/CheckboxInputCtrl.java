package common.web.webobjects.controls;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * A check box with a name and the value it posts when checked. A form posted without the box
 * means it was cleared; a page opened by a link keeps the box as it was made.
 */
public class CheckboxInputCtrl extends InputCtrl
{
    private boolean checked;

    public CheckboxInputCtrl(AustinContext ctx, String name, String value, boolean checked)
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
        if (!"POST".equalsIgnoreCase(request.getMethod()))
        {
            return;
        }
        String[] posted = request.getParameterValues(name);
        checked = false;
        for (int i = 0; posted != null && i < posted.length; i++)
        {
            checked = checked || value.equals(posted[i]);
        }
    }

    public String getHidden()
    {
        return checked ? super.getHidden() : "";
    }

    public String toString()
    {
        return "<input type=checkbox name=\"" + StringUtils.escapeForHTML(name) + "\" value=\""
            + StringUtils.escapeForHTML(value) + "\"" + (checked ? " checked" : "") + getEventAttributes() + ">";
    }
}
