package common.web.webobjects.validators;

import common.web.webobjects.controls.InputCtrl;

/**
 * A rule that applies only while a condition control (a radio button or check box) is checked:
 * a search value must be a number only when the number search is chosen.
 */
public class ConditionalValidator implements IInputValidator
{
    private final InputCtrl condition;
    private final IInputValidator validator;

    public ConditionalValidator(InputCtrl condition, IInputValidator validator)
    {
        this.condition = condition;
        this.validator = validator;
    }

    public String validate(String value)
    {
        return isActive() ? validator.validate(value) : null;
    }

    public boolean isActive()
    {
        return condition.isChecked() && validator.isActive();
    }

    public void render(StringBuffer sb)
    {
        sb.append("function () { if (!").append(condition.getJSHandle()).append(".checked) { return ''; } return (");
        validator.render(sb);
        sb.append(")(); }");
    }
}
