package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.Exp;
import common.web.webactions.WebAction;

/**
 * Web action: Opens a script in the script editor.
 * Posts doit=edit with script_type, script_name, sequence, spec_id, container_id to its page.
 */
public class EditScriptWA extends WebAction
{
    public static final String DOIT = "edit";

    private static final String ACTION = "editscript";
    private static final String[] PARAMS = {"script_type", "script_name", "sequence", "spec_id", "container_id"};

    public EditScriptWA(AustinContext ctx, int scriptType, String scriptName, int sequence, int specId, int containerId)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_EDIT_SCRIPT, DOIT, PARAMS, ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        setArg(0, Integer.valueOf(scriptType));
        setArg(1, scriptName);
        setArg(2, Integer.valueOf(sequence));
        setArg(3, Integer.valueOf(specId));
        setArg(4, Integer.valueOf(containerId));
    }

    /** Takes the script_name from the browser when the action is submitted. */
    public void setSelScriptName(Exp exp)
    {
        setArg(1, exp);
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_SCRIPT, DOIT, PARAMS);
    }
}
