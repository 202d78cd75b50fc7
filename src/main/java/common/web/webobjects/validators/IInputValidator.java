package common.web.webobjects.validators;

/**
 * A rule on the value of a control: checked on the server against the posted value, and in the
 * browser by the form's check function before it is submitted.
 */
public interface IInputValidator
{
    /** The message for the value, or null when the value passes. */
    String validate(String value);

    /** True when the rule applies now (a conditional rule may be switched off). */
    boolean isActive();

    /**
     * Appends a JavaScript function expression, on one line and with single quotes only, that
     * returns the message and a line break when the field's value breaks the rule, else ''.
     */
    void render(StringBuffer sb);
}
