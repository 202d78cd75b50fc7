package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.locale.MessageBundle;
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
 * hide a step (it is skipped) or show it again, or set the sequence itself. The form's "doit" is the
 * manager's action where one is given, else the current step's select bean string, so that a page
 * sees which step was posted.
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
    /**
     * Where the steps to choose start: the current step is the first shown one from here, so that
     * a page hiding or showing steps after reading the request moves the current step with them.
     */
    private int base;
    /** The sequence the request posted (not a step), or -1. */
    private int posted = -1;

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
        base = 0;
        if (step >= 0 && step < beans.length)
        {
            if ("select".equals(action))
            {
                base = beans[step].processRequest(request, VALUE) ? step + 1 : step;
            }
            else if ("goto".equals(action))
            {
                base = step;
            }
        }
        else if (request.getParameter("sequence") != null)
        {
            // a page's own form (e.g. its confirmation) posts the sequence to go to
            int sequence = StringUtils.checkInt(request.getParameter("sequence"), -1);
            if (sequence > 0)
            {
                setSequence(sequence);
                posted = sequence;
            }
        }
    }

    /** The index of the current step: the first shown step from the base (beans.length and beyond once all are chosen). */
    private int current()
    {
        int i = Math.min(base, beans.length);
        while (i < beans.length && hidden[i])
        {
            i++;
        }
        return (base > beans.length) ? base : i;
    }

    /** The index of the bean among the steps, or -1. */
    public int getIndexForBean(ISelectBean bean)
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
        int i = getIndexForBean(bean);
        return i >= 0 && !hidden[i] && i < current();
    }

    /** Whether every shown step has been chosen. */
    public boolean isComplete()
    {
        return current() >= beans.length;
    }

    /**
     * 1 + the number of shown steps before the current one (beyond the steps, counting on); once
     * every shown step is chosen, the number of all the steps + 1, hidden ones too, so that a page
     * that hides steps (spec_map its last ones, create_inheritance_rule the source of the other
     * type) reads its number of steps + 1.
     */
    public int getSequence()
    {
        int current = current();
        if (current >= beans.length)
        {
            return beans.length + 1 + (current - beans.length);
        }
        int seq = 1;
        for (int i = 0; i < current; i++)
        {
            seq += hidden[i] ? 0 : 1;
        }
        return seq;
    }

    /**
     * Whether the page is at the step of that number, counting also the steps that were passed
     * before the page hid them (a page that hides a passed step on every request, e.g. cat_create,
     * asks for the number of all its steps + 1 once all are chosen).
     */
    public boolean isCurrentSequence(int sequence)
    {
        int current = current();
        int seq = 1;
        for (int i = 0; i < Math.min(current, beans.length); i++)
        {
            seq += (hidden[i] && i >= base) ? 0 : 1;
        }
        return seq + Math.max(0, current - beans.length) == sequence;
    }

    /** Makes the shown step of that sequence the current one (past the last step where there is no such step). */
    public void setSequence(int sequence)
    {
        posted = -1;
        int seq = 1;
        for (int i = 0; i < beans.length; i++)
        {
            if (hidden[i])
            {
                continue;
            }
            if (seq == sequence)
            {
                base = i;
                return;
            }
            seq++;
        }
        base = beans.length + Math.max(0, sequence - seq);
    }

    /** Hides the step of that index: it is skipped, neither shown nor chosen. */
    public void hideBean(int index)
    {
        hidden[index] = true;
        repost();
    }

    /** Shows a step that was hidden. */
    public void showBean(int index)
    {
        hidden[index] = false;
        repost();
    }

    /** The sequence a form posted counts the steps the page shows: placed again when the page hides or shows one. */
    private void repost()
    {
        int sequence = posted;
        if (sequence > 0)
        {
            setSequence(sequence);
            posted = sequence;
        }
    }

    public boolean isBeanVisible(int index)
    {
        return !hidden[index];
    }

    /** The page's selection: its title, the chosen steps, the current step's control, in a form with the extra HTML. */
    public String render(int subMenu, String prompt, String extra)
    {
        String form = "sbm_form";
        int current = current();
        StringBuffer sb = new StringBuffer();
        sb.append("<script language='JavaScript'>\nfunction sbmGoto(step, action) {\n  var f = document.").append(form)
            .append(";\n  f.").append(STEP).append(".value = step;\n  f.").append(DOIT).append(".value = 'goto';\n")
            .append("  if (f.doit && action != '') f.doit.value = action;\n  f.submit();\n}\n</script>\n");
        sb.append("<form method=post name=").append(form).append(" action='")
            .append(StringUtils.escapeForHTML(Tools.getURL(ctx, this.subMenu))).append("'>\n");
        sb.append("<input type=hidden name=").append(STEP).append(" value='").append(current).append("'>\n");
        sb.append("<input type=hidden name=").append(DOIT).append(" value='select'>\n");
        // the action the page sees: the manager's own, or else the current step's select bean string
        String action = !StringUtils.isEmpty(doit) ? doit : (current < beans.length) ? beans[current].getSelectBeanString() : "";
        if (!StringUtils.isEmpty(action))
        {
            sb.append("<input type=hidden name=doit value='").append(StringUtils.escapeForHTML(action)).append("'>\n");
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
                String text = StringUtils.escapeForHTML(StringUtils.checkString(beans[i].getSelectedText(),
                    ctx.getMessage(common.locale.ResourceList.SELECTBEANS_INFO_NONE_SELECTED).toString()));
                sb.append("<td colspan=2>");
                // going back to a step posts that step's select bean string as the action (where the manager has none)
                String back = StringUtils.isEmpty(doit) ? StringUtils.escapeForJS(beans[i].getSelectBeanString()) : "";
                sb.append(viewOnly ? text : "<a href=\"javascript:sbmGoto(" + i + ", '" + StringUtils.escapeForHTML(back) + "')\">" + text + "</a>");
                sb.append("</td></tr>\n");
            }
            else
            {
                sb.append("<td>").append(beans[i].getControl(VALUE));
                if (beans[i].getError() != null)
                {
                    sb.append("<br><font color='#DD0000'>").append(StringUtils.escapeForHTML(beans[i].getError())).append("</font>");
                }
                sb.append("</td><td>");
                MessageBundle.Image button = (beans[i] instanceof ISelectBeanAdapter) ? ((ISelectBeanAdapter) beans[i]).getButtonText() : null;
                if (button != null)
                {
                    sb.append("<a href='javascript:document.").append(form).append(".submit()'>")
                        .append(button.toString(null, -1, -1, "absmiddle", 0, null)).append("</a>");
                }
                else
                {
                    sb.append("<input type=submit class=form value='")
                        .append(StringUtils.escapeForHTML(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SELECT).toString()))
                        .append("'>");
                }
                sb.append("</td></tr>\n");
            }
        }
        sb.append("</table>\n</form>\n");
        return sb.toString();
    }
}
