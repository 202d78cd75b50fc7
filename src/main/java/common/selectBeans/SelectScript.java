package common.selectBeans;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.ScriptBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;

/** The step that chooses a script (a document under /scripts/ of the document store) into a ScriptBean. */
public class SelectScript extends ISelectBeanAdapter
{
    private static final String SCRIPTS_DIR = "/scripts/";

    private final ScriptBean bean;

    /** The step of the bean; mode is how the page uses the step (1: one script to run). */
    public SelectScript(AustinContext ctx, ScriptBean bean, int mode)
    {
        super(ctx, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_SCRIPT).toString());
        this.bean = bean;
    }

    private String[] scripts()
    {
        try
        {
            return ctx.getDocStoreMgr().getSubTree(SCRIPTS_DIR);
        }
        catch (AustinException e)
        {
            return new String[0];
        }
    }

    public boolean isSelected()
    {
        return bean.getPath() != null;
    }

    public String getSelectedText()
    {
        return bean.getPath();
    }

    public String getControl(String fieldName)
    {
        String[] paths = scripts();
        return dropDown(fieldName, paths, paths, bean.getPath());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        if (value == null || !Arrays.asList(scripts()).contains(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setPath(value);
        return true;
    }
}
