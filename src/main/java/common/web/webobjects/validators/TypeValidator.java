package common.web.webobjects.validators;

import common.enum_.gen.BasicTypeEnum;
import common.util.StringUtils;
import common.web.webobjects.controls.InputCtrl;

/**
 * Refuses a non-empty value that is not of a basic type with its message: an integer type takes
 * whole numbers, the other types any number. An empty value passes; a required rule refuses that.
 */
public class TypeValidator implements IInputValidator
{
    private final InputCtrl ctrl;
    private final BasicTypeEnum type;
    private final String message;

    public TypeValidator(InputCtrl ctrl, BasicTypeEnum type, String message)
    {
        this.ctrl = ctrl;
        this.type = type;
        this.message = message;
    }

    private boolean isInteger()
    {
        return type == BasicTypeEnum.INTEGER_ENUM;
    }

    public String validate(String value)
    {
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        try
        {
            if (isInteger())
            {
                Long.parseLong(value.trim());
            }
            else
            {
                Double.parseDouble(value.trim());
            }
            return null;
        }
        catch (NumberFormatException e)
        {
            return message;
        }
    }

    public boolean isActive()
    {
        return true;
    }

    public void render(StringBuffer sb)
    {
        String pattern = isInteger() ? "/^\\s*[-+]?\\d+\\s*$/" : "/^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?\\s*$/";
        sb.append("function () { var v = ").append(ctrl.getJSValueExp())
            .append("; if (v == null || v.replace(/^\\s+|\\s+$/g, '') == '' || ").append(pattern)
            .append(".test(v)) { return ''; } return '").append(StringUtils.escapeForJS(message))
            .append("\\n'; }");
    }
}
