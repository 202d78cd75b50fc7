package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.LookupTableBean;
import common.context.AustinContext;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * The step that uploads the file of a lookup table's rows: its control sends the file with the
 * form, as a multipart post, to the page that imports it.
 */
public class SelectDocUpload extends ISelectBeanAdapter
{
    /** Set where the step is used from the page that creates a lookup table. */
    public boolean lkp_add;

    private final LookupTableBean bean;
    private final String url;
    private boolean uploaded;

    public SelectDocUpload(AustinContext ctx, LookupTableBean bean, String url)
    {
        super(ctx, ctx.getMessage(ResourceList.FILE_INFO_FILE).toString());
        this.bean = bean;
        this.url = url;
    }

    public boolean isSelected()
    {
        return uploaded;
    }

    public String getSelectedText()
    {
        return bean.getName();
    }

    public String getControl(String fieldName)
    {
        return "<input class=form type=file name='" + StringUtils.escapeForHTML(fieldName) + "'>"
            + "<input type=button class=form value='" + StringUtils.escapeForHTML(ctx.getMessage(ResourceList.GENERAL_INFO_SELECT).toString())
            + "' onclick=\"var f = this.form; f.encoding = 'multipart/form-data'; f.enctype = 'multipart/form-data'; f.action = '"
            + StringUtils.escapeForHTML(StringUtils.escapeForJS(url)) + "'; f.submit();\">";
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        uploaded = request.getParameter(fieldName) != null;
        error = uploaded ? null : msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return uploaded;
    }
}
