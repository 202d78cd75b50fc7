package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.locale.ResourceList;

/**
 * The step that chooses what a binary feed does with the file it fetched, into a StringBean's name:
 * "unzip" puts the files of the zip into the document store, "store" keeps the file as it is.
 */
public class SelectFileAction extends ISelectBeanAdapter
{
    public static final String UNZIP = "unzip";
    public static final String STORE = "store";

    private final StringBean bean;

    public SelectFileAction(AustinContext ctx, StringBean bean)
    {
        super(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString());
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return UNZIP.equals(bean.getName()) || STORE.equals(bean.getName());
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, new String[] {UNZIP, STORE}, new String[] {UNZIP, STORE}, bean.getName());
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        error = null;
        if (!UNZIP.equals(value) && !STORE.equals(value))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.setName(value);
        return true;
    }
}
