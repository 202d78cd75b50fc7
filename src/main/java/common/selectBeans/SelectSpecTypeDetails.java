package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.SpecTypeBean;
import common.context.AustinContext;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecFileTypeEnum;
import common.util.StringUtils;

/**
 * The step that takes the details of a new file spec into a SpecTypeBean: the file type, the
 * delimiter of a delimited file (required there) and whether the first line is a header
 * ("true"/"false"). The delimiter and header post as the field's name with "_delim" and "_header".
 */
public class SelectSpecTypeDetails extends ISelectBeanAdapter
{
    private final SpecTypeBean bean;

    public SelectSpecTypeDetails(AustinContext ctx, SpecTypeBean bean)
    {
        super(ctx, SpecAttributeEnum.FILE_TYPE_ENUM.str);
        this.bean = bean;
    }

    public boolean isSelected()
    {
        return bean.fileType != null;
    }

    public String getSelectedText()
    {
        return StringUtils.checkString(bean.fileType, "") + (bean.delim == null ? "" : " [" + bean.delim + "]");
    }

    public String getControl(String fieldName)
    {
        return dropDown(fieldName, new String[] {SpecFileTypeEnum.DELIMITED_ENUM.db}, new String[] {SpecFileTypeEnum.DELIMITED_ENUM.str},
            bean.fileType)
            + " " + SpecAttributeEnum.DELIMITER_ENUM.str + " " + textField(fieldName + "_delim", StringUtils.checkString(bean.delim, ","))
            + " " + SpecAttributeEnum.IGNORE_HEADER_ENUM.str + " " + dropDown(fieldName + "_header", new String[] {"true", "false"},
            new String[] {"true", "false"}, bean.ignoreHeader);
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String type = posted(request, fieldName);
        String delim = request.getParameter(fieldName + "_delim");
        error = null;
        if (type == null || (SpecFileTypeEnum.DELIMITED_ENUM.db.equals(type) && StringUtils.isEmpty(delim)))
        {
            error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
            return false;
        }
        bean.fileType = type;
        bean.delim = SpecFileTypeEnum.DELIMITED_ENUM.db.equals(type) ? delim : null;
        bean.ignoreHeader = "true".equals(request.getParameter(fieldName + "_header")) ? "true" : "false";
        return true;
    }
}
