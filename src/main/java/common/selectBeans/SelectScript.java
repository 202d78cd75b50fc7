package common.selectBeans;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.ScriptBean;
import common.context.AustinContext;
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

    /** The names of the scripts of the bean's kind. */
    private String[] scriptNames()
    {
        List names = new ArrayList();
        try
        {
            String dir = ScriptBean.getScriptDir(bean.getScriptType());
            String[][] files = ctx.getDocStoreMgr().getFilesInDirWithPriv(dir);
            for (int i = 0; i < files.length; i++)
            {
                names.add(files[i][0].substring(dir.length()));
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
        if (names.length == 0)
        {
            return ctx.getMessage(ResourceList.GENERAL_INFO_NONE_AVAILABLE).toString();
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
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
