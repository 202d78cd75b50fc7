package common.web.webobjects.controls;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * A text field. Its size is the width shown; a maximum length limits what can be typed. A field
 * that allows a text area and is long (80 characters and more) is written as a text area.
 */
public class TextInputCtrl extends InputCtrl
{
    private static final int TEXT_AREA_LENGTH = 80;

    protected int size;
    protected int maxLength = -1;
    protected boolean textAreaAllowed;

    public TextInputCtrl(AustinContext ctx, String name, String value)
    {
        this(ctx, name, value, 20);
    }

    public TextInputCtrl(AustinContext ctx, String name, String value, int size)
    {
        super(ctx, name, value);
        this.size = size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    /** The length of the field: its width, and a text area once it is long. */
    public void setLength(int length)
    {
        this.size = length;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public void setTextAreaAllowed(boolean allowed)
    {
        this.textAreaAllowed = allowed;
    }

    public String toString()
    {
        String n = StringUtils.escapeForHTML(name);
        if (textAreaAllowed && size >= TEXT_AREA_LENGTH)
        {
            return "<textarea class=form name=\"" + n + "\" rows=3 cols=" + Math.min(size, 60)
                + getEventAttributes() + ">" + StringUtils.escapeForHTML(value) + "</textarea>";
        }
        return "<input type=text class=form name=\"" + n + "\" value=\"" + StringUtils.escapeForHTML(value)
            + "\" size=" + Math.min(size, 60) + ((maxLength > 0) ? " maxlength=" + maxLength : "")
            + getEventAttributes() + ">";
    }
}
