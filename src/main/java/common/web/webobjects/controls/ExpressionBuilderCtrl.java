package common.web.webobjects.controls;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * A field where an expression is composed, with a button that hands the expression on: the
 * handler for event 2 (select) runs when the button is pressed, typically copying the expression
 * into an editor pane.
 */
public class ExpressionBuilderCtrl extends InputCtrl
{
    public ExpressionBuilderCtrl(AustinContext ctx, String name, String value)
    {
        super(ctx, name, value);
    }

    /** The JavaScript expression for the composed expression. */
    public String getValueExp()
    {
        return getJSValueExp();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("<textarea class=form name=\"").append(StringUtils.escapeForHTML(name))
            .append("\" rows=3 cols=80 style=\"font-family:monospace\"");
        for (int i = 0; i < handlers.length; i++)
        {
            if (handlers[i] != null && i != EVENT_ON_SELECT)
            {
                sb.append(' ').append(EVENT_ATTRS[i]).append("=\"").append(StringUtils.escapeForHTML(handlers[i].toString())).append('"');
            }
        }
        if (disabled)
        {
            sb.append(" disabled");
        }
        sb.append('>').append(StringUtils.escapeForHTML(value)).append("</textarea>");
        if (handlers[EVENT_ON_SELECT] != null)
        {
            sb.append("<br><input type=button class=form value=\"&darr;\" onClick=\"")
                .append(StringUtils.escapeForHTML(handlers[EVENT_ON_SELECT].toString())).append("; return false;\">");
        }
        return sb.toString();
    }
}
