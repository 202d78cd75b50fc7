package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.menu.Tools;
import common.util.StringUtils;

/**
 * A selection page made of steps (select beans), chosen one after the other. The steps already
 * chosen show their values (each a link back to its step), the current step shows its control, the
 * later ones are not shown yet. The form posts the index of the current step ("sbm_step"), the
 * action ("sbm_doit": "select" takes the value posted in "sbm_value" and moves on to the next step
 * where the step accepts it; "goto" goes back to the step), so the state lives in the request and
 * in the session beans the steps wrap. Without an action the page starts at the first step.
 * The sequence the pages read is 1 + the number of shown steps before the current one; a page may
 * hide a step (it is skipped) or set the sequence itself.
 */
public class SelectBeanManager
{
    public static final String STEP = "sbm_step";
    public static final String DOIT = "sbm_doit";
    public static final String VALUE = "sbm_value";

    private final AustinContext ctx;
    private final int subMenu;
    private final String title;
    private final String doit;
    private final boolean viewOnly;
    private final ISelectBean[] beans;
    private final boolean[] hidden;
    /** The index of the current step; beans.length and beyond once every step is chosen. */
    private int current;

    public SelectBeanManager(AustinContext ctx, HttpServletRequest request, int subMenu, String title, String doit,
        boolean viewOnly, ISelectBean[] beans)
    {
        this.ctx = ctx;
        this.subMenu = subMenu;
        this.title = title;
        this.doit = doit;
        this.viewOnly = viewOnly;
        this.beans = beans;
        this.hidden = new boolean[beans.length];
        int step = StringUtils.checkInt(request.getParameter(STEP), -1);
        String action = request.getParameter(DOIT);
        current = 0;
        if (step >= 0 && step < beans.length)
        {
            if ("select".equals(action))
            {
                current = beans[step].processRequest(request, VALUE) ? step + 1 : step;
            }
            else if ("goto".equals(action))
            {
                current = step;
            }
        }
    }

    private int indexOf(ISelectBean bean)
    {
        for (int i = 0; i < beans.length; i++)
        {
            if (beans[i] == bean)
            {
                return i;
            }
        }
        return -1;
    }

    /** Whether the step has been chosen: it is shown and comes before the current one. */
    public boolean isBeanSelected(ISelectBean bean)
    {
        int i = indexOf(bean);
        return i >= 0 && !hidden[i] && i < current;
    }

    /** 1 + the number of shown steps before the current one (beyond the steps, counting on). */
    public int getSequence()
    {
        int seq = 1;
        for (int i = 0; i < Math.min(current, beans.length); i++)
        {
            seq += hidden[i] ? 0 : 1;
        }
        return seq + Math.max(0, current - beans.length);
    }

    public boolean isCurrentSequence(int sequence)
    {
        return getSequence() == sequence;
    }

    /** Makes the step of that sequence the current one (past the last step where there is no such step). */
    public void setSequence(int sequence)
    {
        int seq = 1;
        for (int i = 0; i < beans.length; i++)
        {
            if (hidden[i])
            {
                continue;
            }
            if (seq == sequence)
            {
                current = i;
                return;
            }
            seq++;
        }
        current = beans.length + Math.max(0, sequence - seq);
    }

    /** Hides the step of that index; where it was the current one, the next step becomes current. */
    public void hideBean(int index)
    {
        hidden[index] = true;
        if (current == index)
        {
            current++;
        }
    }

    /** The page's selection: its title, the chosen steps, the current step's control, in a form with the extra HTML. */
    public String render(int subMenu, String prompt, String extra)
    {
        String form = "sbm_form";
        StringBuffer sb = new StringBuffer();
        sb.append("<script language='JavaScript'>\nfunction sbmGoto(step) {\n  var f = document.").append(form)
            .append(";\n  f.").append(STEP).append(".value = step;\n  f.").append(DOIT).append(".value = 'goto';\n  f.submit();\n}\n</script>\n");
        sb.append("<form method=post name=").append(form).append(" action='")
            .append(StringUtils.escapeForHTML(Tools.getURL(ctx, this.subMenu))).append("'>\n");
        sb.append("<input type=hidden name=").append(STEP).append(" value='").append(current).append("'>\n");
        sb.append("<input type=hidden name=").append(DOIT).append(" value='select'>\n");
        if (!StringUtils.isEmpty(doit))
        {
            sb.append("<input type=hidden name=doit value='").append(StringUtils.escapeForHTML(doit)).append("'>\n");
        }
        if (extra != null)
        {
            sb.append(extra);
        }
        sb.append("<table class='selectBeans' border=0 cellspacing=1 cellpadding=3 width='100%'>\n");
        sb.append("<tr><th colspan=3 align=left>").append(StringUtils.escapeForHTML(StringUtils.checkString(title, "").trim()))
            .append("</th></tr>\n");
        if (!StringUtils.isEmpty(prompt) && current < beans.length)
        {
            sb.append("<tr><td colspan=3>").append(StringUtils.escapeForHTML(prompt)).append("</td></tr>\n");
        }
        for (int i = 0; i < beans.length && i <= current; i++)
        {
            if (hidden[i])
            {
                continue;
            }
            sb.append("<tr><td nowrap><b>").append(StringUtils.escapeForHTML(StringUtils.checkString(beans[i].getTitle(), "")))
                .append("</b></td>");
            if (i < current)
            {
                String text = StringUtils.escapeForHTML(StringUtils.checkString(beans[i].getSelectedText(), ""));
                sb.append("<td colspan=2>");
                sb.append(viewOnly ? text : "<a href='javascript:sbmGoto(" + i + ")'>" + text + "</a>");
                sb.append("</td></tr>\n");
            }
            else
            {
                sb.append("<td>").append(beans[i].getControl(VALUE));
                if (beans[i].getError() != null)
                {
                    sb.append("<br><font color='#DD0000'>").append(StringUtils.escapeForHTML(beans[i].getError())).append("</font>");
                }
                sb.append("</td><td><input type=submit class=form value='")
                    .append(StringUtils.escapeForHTML(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SELECT).toString()))
                    .append("'></td></tr>\n");
            }
        }
        sb.append("</table>\n</form>\n");
        return sb.toString();
    }
}
