/*
 * Offers the stored versions of the object a UniqueBean holds as a drop-down and saves the chosen
 * one into the session's version bean. versions() builds the [id, label] pairs, getControl shows
 * them with the bean's id preselected, and processRequest accepts only a posted id from that same
 * list. It stores the id and label, which isSelected and getSelectedText read back.
 */
package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.UniqueBean;
import common.austinBeans.UniqueObjectVersionBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgVerVersion;
import common.locale.ResourceList;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

/**
 * A step choosing a stored version of the object a UniqueBean holds (a catalog or hierarchy) into
 * the session's UniqueObjectVersionBean (SessionBeanBasket.getUniqueObjectVersion), newest first;
 * with the flag also its current version (999999999).
 */
public class SelectUniqueObjectVersion extends ISelectBeanAdapter
{
    private final UniqueBean object;
    private final boolean withCurrent;

    public SelectUniqueObjectVersion(AustinContext ctx, UniqueBean object, boolean withCurrent)
    {
        super(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_VERSION).toString());
        this.object = object;
        this.withCurrent = withCurrent;
    }

    /**
     * Looked up on each call instead of held in a field, so every read and write of the choice
     * goes through SessionBeanBasket.
     */
    private UniqueObjectVersionBean bean()
    {
        return SessionBeanBasket.getUniqueObjectVersion(ctx);
    }

    /** The versions offered: [id, label]. */
    private List<String[]> versions()
    {
        List<String[]> list = new ArrayList<String[]>();
        // With a negative object id the list stays empty, so the drop-down has no options and
        // processRequest fails for any posted value.
        if (object.getId() < 0)
        {
            return list;
        }
        if (withCurrent)
        {
            list.add(new String[] {"999999999", ctx.getMessage(ResourceList.PERFORMANCE_INFO_CURRENT).toString()});
        }
        try
        {
            List rows = ctx.getCatalogMgr().getVersionSummaryForObject(object.getBean());
            // entry 0 is the current version
            for (int i = 1; i < rows.size(); i++)
            {
                GenCtgVerVersion v = (GenCtgVerVersion) rows.get(i);
                // The date in the user's format, then a space and the name where one exists; an
                // empty name leaves the date alone.
                String label = ctx.getDateContext().formatDateAsUserSpecified(v.getDate(), true)
                    + (StringUtils.isEmpty(v.getName()) ? "" : " " + v.getName());
                list.add(new String[] {Integer.toString(v.getId()), label});
            }
        }
        catch (AustinException e)
        {
            // Rethrown unchecked so getControl and processRequest need no throws clause.
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isSelected()
    {
        // Depends on the name, which processRequest sets together with the id.
        return bean().getName() != null;
    }

    public String getSelectedText()
    {
        return bean().getName();
    }

    public String getControl(String fieldName)
    {
        List<String[]> versions = versions();
        String[] ids = new String[versions.size()];
        String[] labels = new String[versions.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = versions.get(i)[0];
            labels[i] = versions.get(i)[1];
        }
        return dropDown(fieldName, ids, labels, Integer.toString(bean().getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        // Matching against the offered list means only listed ids are taken, and parseInt cannot
        // fail on them.
        for (String[] v : versions())
        {
            if (v[0].equals(value))
            {
                error = null;
                bean().setId(Integer.parseInt(v[0]));
                // The label is stored as the name, so the selected text matches the option the
                // user picked.
                bean().setName(v[1]);
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
