/*
 * Builds the JavaScript that runs in the browser when the step type changes. render appends one
 * statement per control, setting its disabled flag to a test of the new type value against a list
 * of types. isOneOf turns each list into that test, and disable wraps it into an assignment. The
 * deadline test is built once and shared by the six deadline controls. The handler also checks
 * reserving for the types that must reserve, and checks the none choice for types without a
 * deadline.
 */
package alretec;

import common.util.StringUtils;
import common.web.webobjects.JSEventHandler;

/**
 * On a change of the step type: the controls the new type has no use for are disabled (new exit value,
 * performers, add entries, recategorize, reserve entries, attribute collections, deadline), the others
 * enabled; reserving entries is checked for the types that require it.
 */
class WorkflowStepSetupClosure3 extends JSEventHandler
{
    private final workflow_step_setup workflowStepSetup;
    /**
     * Each String[] holds step-type values matched against this.value; each field ending in Js is
     * a JavaScript expression naming a form control, written into the script as it stands.
     */
    private final String[] haveExitValuesTypes;
    private final String newExitJs;
    private final String[] noPerformersTypes;
    private final String performersJs;
    private final String[] noAddEntryTypes;
    private final String addItemsJs;
    private final String[] noRecategorizeTypes;
    private final String recategorizeJs;
    private final String[] noReserveEntriesTypes;
    private final String reserveEntryJs;
    private final String[] shouldReserveEntriesTypes;
    private final String[] noNodeTypes;
    private final String attrGroupsJs;
    private final String[] noDeadlineTypes;
    private final String dateChoiceJs;
    private final String durationChoiceJs;
    private final String noneChoiceJs;
    private final String dateJs;
    private final String durationJs;
    private final String deadlineTypeJs;

    WorkflowStepSetupClosure3(workflow_step_setup workflowStepSetup, String[] haveExitValuesTypes, String newExitJs,
                              String[] noPerformersTypes, String performersJs, String[] noAddEntryTypes,
                              String addItemsJs, String[] noRecategorizeTypes, String recategorizeJs,
                              String[] noReserveEntriesTypes, String reserveEntryJs,
                              String[] shouldReserveEntriesTypes, String[] noNodeTypes, String attrGroupsJs,
                              String[] noDeadlineTypes, String dateChoiceJs, String durationChoiceJs,
                              String noneChoiceJs, String dateJs, String durationJs, String deadlineTypeJs)
    {
        this.workflowStepSetup = workflowStepSetup;
        this.haveExitValuesTypes = haveExitValuesTypes;
        this.newExitJs = newExitJs;
        this.noPerformersTypes = noPerformersTypes;
        this.performersJs = performersJs;
        this.noAddEntryTypes = noAddEntryTypes;
        this.addItemsJs = addItemsJs;
        this.noRecategorizeTypes = noRecategorizeTypes;
        this.recategorizeJs = recategorizeJs;
        this.noReserveEntriesTypes = noReserveEntriesTypes;
        this.reserveEntryJs = reserveEntryJs;
        this.shouldReserveEntriesTypes = shouldReserveEntriesTypes;
        this.noNodeTypes = noNodeTypes;
        this.attrGroupsJs = attrGroupsJs;
        this.noDeadlineTypes = noDeadlineTypes;
        this.dateChoiceJs = dateChoiceJs;
        this.durationChoiceJs = durationChoiceJs;
        this.noneChoiceJs = noneChoiceJs;
        this.dateJs = dateJs;
        this.durationJs = durationJs;
        this.deadlineTypeJs = deadlineTypeJs;
    }

    /** A JavaScript test whether the chosen type (this.value) is one of the types. */
    private static String isOneOf(String[] types)
    {
        // The list becomes one comma-wrapped string, e.g. types {"A","B"} give
        // (',A,B,'.indexOf(',' + this.value + ',') >= 0); the commas on both sides make only whole
        // names match, so value "A" does not match ",AB,".
        StringBuffer sb = new StringBuffer("(',");
        // A null or empty list leaves just ',', which can never contain ',' + value + ',', so the
        // test is always false.
        for (int i = 0; types != null && i < types.length; i++)
        {
            sb.append(StringUtils.escapeForJS(types[i])).append(',');
        }
        sb.append("'.indexOf(',' + this.value + ',') >= 0)");
        return sb.toString();
    }

    private static void disable(StringBuffer sb, String ctrlJs, String test)
    {
        sb.append(ctrlJs).append(".disabled = ").append(test).append(";");
    }

    public void render(StringBuffer stringbuffer)
    {
        // Inverted: new exit values are allowed only for the listed types, so an empty list
        // disables this control for every type.
        disable(stringbuffer, newExitJs, "!" + isOneOf(haveExitValuesTypes));
        disable(stringbuffer, performersJs, isOneOf(noPerformersTypes));
        disable(stringbuffer, addItemsJs, isOneOf(noAddEntryTypes));
        disable(stringbuffer, recategorizeJs, isOneOf(noRecategorizeTypes));
        disable(stringbuffer, reserveEntryJs, isOneOf(noReserveEntriesTypes));
        // Only sets checked; for other types the box keeps whatever state it had.
        stringbuffer.append("if ").append(isOneOf(shouldReserveEntriesTypes)).append(" { ")
            .append(reserveEntryJs).append(".checked = true; }");
        disable(stringbuffer, attrGroupsJs, isOneOf(noNodeTypes));
        // Built once and reused for the six deadline controls and the none check below.
        String noDeadline = isOneOf(noDeadlineTypes);
        disable(stringbuffer, dateChoiceJs, noDeadline);
        disable(stringbuffer, durationChoiceJs, noDeadline);
        disable(stringbuffer, noneChoiceJs, noDeadline);
        disable(stringbuffer, dateJs, noDeadline);
        disable(stringbuffer, durationJs, noDeadline);
        disable(stringbuffer, deadlineTypeJs, noDeadline);
        // A type without a deadline ends with the none choice selected, even though every deadline
        // control was just disabled.
        stringbuffer.append("if ").append(noDeadline).append(" { ").append(noneChoiceJs).append(".checked = true; }");
    }
}
