package common.web.webactions;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.menu.Tools;
import common.selectBeans.BackLink;
import common.util.StringUtils;

/**
 * The base of the generated web actions (common.web.webactions.gen): one action of one page with
 * its parameters. A page that offers the action writes, once, the action's hidden form and its
 * JavaScript function (getFormAndJS); each link or button of the action calls that function with
 * its own arguments, which fills the form's fields and posts it to the page with the action's
 * doit. The page that receives it reads the parameters back with the constructor that takes the
 * request.
 */
public class WebAction
{
    protected final AustinContext ctx;
    private final Object[] args;
    private final String actionName;
    private final int page;
    private final String doit;
    private final String[] paramNames;
    private final int imageId;
    private String alt;

    /** An action to offer (its short name, page, doit, parameter names and button); the subclass sets its arguments. */
    protected WebAction(AustinContext ctx, String actionName, int page, String doit, String[] paramNames, int imageId)
    {
        this.ctx = ctx;
        this.actionName = actionName;
        this.page = page;
        this.doit = doit;
        this.paramNames = paramNames;
        this.imageId = imageId;
        this.args = new Object[paramNames.length];
    }

    /** The action as posted: its parameters read from the request. */
    protected WebAction(AustinContext ctx, HttpServletRequest request, String actionName, int page, String doit,
        String[] paramNames, int imageId)
    {
        this(ctx, actionName, page, doit, paramNames, imageId);
        for (int i = 0; i < paramNames.length; i++)
        {
            args[i] = StringUtils.checkString(request.getParameter(paramNames[i]), "");
        }
    }

    /** The action's short name, in lower case: it names its form and function. */
    protected String getActionName()
    {
        return actionName;
    }

    /** The page the action posts to. */
    protected int getPage()
    {
        return page;
    }

    /** The doit value the action posts. */
    protected String getDoit()
    {
        return doit;
    }

    /** The names of the action's parameters, in the order of its function's arguments. */
    protected String[] getParamNames()
    {
        return paramNames;
    }

    /** The picture of the action's button. */
    protected int getImageId()
    {
        return imageId;
    }

    /** The title shown over the action's link or button. */
    public void setAlt(String alt)
    {
        this.alt = alt;
    }

    protected void setArg(int i, Object value)
    {
        args[i] = value;
    }

    protected String getString(int i)
    {
        return (args[i] == null) ? "" : args[i].toString();
    }

    protected int getInt(int i)
    {
        return StringUtils.checkInt(getString(i), -1);
    }

    /** The JavaScript that submits the action with its arguments. */
    public String getJsSubmit()
    {
        StringBuffer sb = new StringBuffer(getFunctionName(getActionName())).append("(document.")
            .append(getFormName(getActionName()));
        for (int i = 0; i < args.length; i++)
        {
            sb.append(", ");
            Object a = args[i];
            if (a == null)
            {
                sb.append("''");
            }
            else if (a instanceof Exp || a instanceof Number)
            {
                sb.append(a);
            }
            else
            {
                sb.append('\'').append(StringUtils.escapeForJS(a.toString())).append('\'');
            }
        }
        return sb.append(')').toString();
    }

    private String onClick()
    {
        return "onclick=\"" + StringUtils.escapeForHTML(getJsSubmit()) + "; return false;\"";
    }

    /** A link of the text that submits the action. */
    public String getSubmit(String text)
    {
        return "<a href='#'" + ((alt == null) ? "" : " title=\"" + StringUtils.escapeForHTML(alt) + "\"") + " " + onClick() + ">"
            + text + "</a>";
    }

    /** The action's button; asLink puts the picture into a link. */
    public String getSubmit(boolean asLink)
    {
        return getSubmit(ctx.getImage(getImageId()), asLink);
    }

    /** A button of the picture that submits the action. */
    public String getSubmit(MessageBundle.Image image, boolean asLink)
    {
        return UtilBean.getSubmitButtonJS(ctx, image, (alt == null) ? image.getAlt() : alt, onClick(), asLink, null);
    }

    public String toString()
    {
        return getJsSubmit();
    }

    private static String getFormName(String action)
    {
        return action + "_webaction_form";
    }

    private static String getFunctionName(String action)
    {
        return action + "_webaction";
    }

    /**
     * The hidden form of an action, posting to its page with the back link, and the function
     * that fills and posts it; an argument left null stops the submit.
     */
    protected static String getFormAndJS(AustinContext ctx, BackLink backLink, String action, int page, String doit,
        String[] params)
    {
        return getForm(ctx, backLink, action, page, doit, params) + getJS(action, params);
    }

    /** The hidden form of an action. */
    protected static String getForm(AustinContext ctx, BackLink backLink, String action, int page, String doit, String[] params)
    {
        StringBuffer sb = new StringBuffer("<form method=post name=").append(getFormName(action)).append(" action=\"")
            .append(Tools.getURL(ctx, page)).append("\">\n<input type=hidden name=doit value=\"")
            .append(StringUtils.escapeForHTML(doit)).append("\">\n");
        for (int i = 0; i < params.length; i++)
        {
            sb.append("<input type=hidden name=").append(params[i]).append(">\n");
        }
        if (backLink != null)
        {
            sb.append(backLink.getIntoForm()).append('\n');
        }
        return sb.append("</form>\n").toString();
    }

    /** The function that fills an action's form with its arguments and posts it. */
    protected static String getJS(String action, String[] params)
    {
        StringBuffer sb = new StringBuffer("<script language=\"JavaScript\">\nfunction ").append(getFunctionName(action)).append("(f");
        for (int i = 0; i < params.length; i++)
        {
            sb.append(", arg").append(i);
        }
        sb.append(")\n{\n");
        for (int i = 0; i < params.length; i++)
        {
            sb.append("    if (arg").append(i).append(" == null) return false;        f.").append(params[i])
                .append(".value=arg").append(i).append(";\n");
        }
        return sb.append("    f.submit();return false;\n}\n</script>\n").toString();
    }
}
