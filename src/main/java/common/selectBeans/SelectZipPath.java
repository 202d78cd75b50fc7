package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.ZipPathBean;
import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * The step that takes where a binary feed puts the files of its zip into a ZipPathBean: a document
 * store folder (required) and whether the files keep their folders ("keep" checked).
 */
public class SelectZipPath extends ISelectBeanAdapter
{
    private final ZipPathBean bean;

    public SelectZipPath(AustinContext ctx, ZipPathBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.DOCSTORE_INFO_BROWSE_DOC_STORE).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.getDocStorePath() != null;
    }

    public String getSelectedText()
    {
        return bean.getDocStorePath() + (bean.getKeepPath() ? " (+)" : "");
    }

    public String getControl(String fieldName)
    {
        return textField(fieldName, bean.getDocStorePath()) + " <input type=checkbox name='" + fieldName + "_keep' value='true'"
            + (bean.getKeepPath() ? " checked" : "") + ">";
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        if (value == null)
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setDocStorePath(value);
        bean.setKeepPath(StringUtils.checkBoolean(request.getParameter(fieldName + "_keep"), false));
        return true;
    }
}
