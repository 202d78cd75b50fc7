package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.error.AustinException;
import common.locale.ResourceList;

/**
 * The step that chooses a script of the kind of its ScriptBean among the documents of that
 * kind's folder. Its label is the bean's type.
 */
public class SelectScript extends ISelectBeanAdapter
{
    private final ScriptBean bean;
    private final int mode;
    /** The document attributes a listed script must have (names, values, and whether the attribute must be there). */
    private String[] filterNames = new String[0];
    private String[] filterValues = new String[0];
    private boolean[] filterRequired = new boolean[0];
    private int extraButtons;

    public SelectScript(AustinContext ctx, ScriptBean bean, int mode)
    {
        super(ctx, null);
        this.bean = bean;
        this.mode = mode;
    }

    /** The bean's type where the page set one as the label, else "Script". */
    public String getTitle()
    {
        if (title != null)
        {
            return title;
        }
        return (bean.getType() != null) ? bean.getType() : ctx.getMessage(ResourceList.DISTRIBUTION_INFO_SCRIPT).toString();
    }

    public boolean isSelected()
    {
        return bean.getName() != null && bean.getName().length() > 0;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    /** Lists only the scripts whose documents have each attribute of the names with the value of the same place. */
    public void filterByAttributes(String[] names, String[] values)
    {
        boolean[] required = new boolean[names.length];
        java.util.Arrays.fill(required, true);
        filterByAttributes(names, values, required);
    }

    /**
     * Lists only the scripts whose documents match the attributes: where required[i] is true the
     * script must have the attribute with the value; where false, a script that has the attribute
     * must have the value, and one without it is listed too.
     */
    public void filterByAttributes(String[] names, String[] values, boolean[] required)
    {
        filterNames = names;
        filterValues = values;
        filterRequired = required;
    }

    /**
     * The step of an aggregate update of the catalog: the scripts written for the catalog's spec
     * (their spec id attribute) and those written for no spec.
     */
    public void setAggregateUpdateMode(String catalogName, String specId)
    {
        filterByAttributes(new String[] {DocAttrsEnum.ATTR_SPEC_ID_ENUM.db}, new String[] {specId}, new boolean[] {false});
        if (title == null)
        {
            title = ctx.getMessage(ResourceList.DISTRIBUTION_INFO_SCRIPT).toString() + " (" + catalogName + ")";
        }
    }

    /** The number of buttons offered beside the choice (1: also the choice of no script). */
    public void setExtraButtons(int extraButtons)
    {
        this.extraButtons = extraButtons;
    }

    /** The names of the scripts the step offers, or null where there are none. */
    public String[] getScriptsList()
    {
        String[] names = scriptNames();
        return (names.length == 0) ? null : names;
    }

    /** Whether the document of the script meets the filter. */
    private boolean passes(String path) throws AustinException
    {
        if (filterNames.length == 0)
        {
            return true;
        }
        IDoc doc = ctx.getDocStoreMgr().get(path, false);
        for (int i = 0; i < filterNames.length; i++)
        {
            String value = (doc == null) ? null : doc.getAttribute(filterNames[i]);
            if (value == null || value.length() == 0)
            {
                if (filterRequired[i])
                {
                    return false;
                }
            }
            else if (!value.trim().equals(filterValues[i]))
            {
                return false;
            }
        }
        return true;
    }

    /** The names of the scripts of the bean's kind that meet the filter. */
    private String[] scriptNames()
    {
        List names = new ArrayList();
        try
        {
            String dir = ScriptBean.getScriptDir(bean.getScriptType());
            String[][] files = ctx.getDocStoreMgr().getFilesInDirWithPriv(dir);
            for (int i = 0; i < files.length; i++)
            {
                if (passes(files[i][0]))
                {
                    names.add(files[i][0].substring(dir.length()));
                }
            }
        }
        catch (AustinException e)
        {
            error = e.getMessage();
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public String getControl(String fieldName)
    {
        String[] names = scriptNames();
        if (names.length == 0 && extraButtons == 0)
        {
            return ctx.getMessage(ResourceList.GENERAL_INFO_NONE_AVAILABLE).toString();
        }
        if (extraButtons > 0)
        {
            String[] withNone = new String[names.length + 1];
            withNone[0] = "";
            System.arraycopy(names, 0, withNone, 1, names.length);
            names = withNone;
        }
        return dropDown(fieldName, names, names, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        String[] names = scriptNames();
        for (int i = 0; value != null && i < names.length; i++)
        {
            if (names[i].equals(value))
            {
                try
                {
                    bean.setScript(ctx, value);
                    return true;
                }
                catch (AustinException e)
                {
                    error = e.getMessage();
                    return false;
                }
            }
        }
        if (value == null && extraButtons > 0)
        {
            bean.setName(null);
            return true;
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
