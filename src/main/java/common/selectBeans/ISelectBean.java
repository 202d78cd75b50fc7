package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

/**
 * One step of a selection page (SelectBeanManager): it shows a control for choosing a value, takes
 * the value the form posts into the session bean it wraps, and once chosen shows the value.
 */
public interface ISelectBean
{
    /** The label of the step. */
    String getTitle();

    /** Whether the wrapped bean holds a chosen value. */
    boolean isSelected();

    /** The chosen value as the step shows it once passed. */
    String getSelectedText();

    /** The HTML of the control for choosing, posting its value under the field name. */
    String getControl(String fieldName);

    /**
     * Takes the value posted under the field name into the wrapped bean; false (with getError set)
     * where the value is missing or not allowed.
     */
    boolean processRequest(HttpServletRequest request, String fieldName);

    /** The text that names this kind of step, posted as "doit" when its step is submitted. */
    String getSelectBeanString();

    /** The message of the last refused value, or null. */
    String getError();
}
