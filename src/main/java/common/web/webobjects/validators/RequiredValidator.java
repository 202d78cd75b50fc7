/*
 * Refuses a blank value on both sides: validate checks the posted value on the server, and render
 * writes the same check as a browser function that reads the control's current value.
 */
package common.web.webobjects.validators;

import common.util.StringUtils;
import common.web.webobjects.controls.InputCtrl;

/** Refuses an empty (or blank) value with its message. */
public class RequiredValidator implements IInputValidator
{
    private final InputCtrl ctrl;
    private final String message;

    public RequiredValidator(InputCtrl ctrl, String message)
    {
        this.ctrl = ctrl;
        this.message = message;
    }

    public String validate(String value)
    {
        return (value == null || value.trim().length() == 0) ? message : null;
    }

    public boolean isActive()
    {
        return true;
    }

    public void render(StringBuffer sb)
    {
        // The regex strips leading and trailing whitespace, as trim does in validate, so a value
        // of only spaces fails in the browser too.
        sb.append("function () { var v = ").append(ctrl.getJSValueExp())
            .append("; if (v == null || v.replace(/^\\s+|\\s+$/g, '') == '') { return '")
            .append(StringUtils.escapeForJS(message)).append("\\n'; } return ''; }");
    }
}
