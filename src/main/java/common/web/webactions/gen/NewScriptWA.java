package common.web.webactions.gen;

import common.context.AustinContext;
import common.locale.ResourceList;
import common.selectBeans.BackLink;
import common.web.webactions.WebAction;

/**
 * Web action: Opens the script editor for a new script of a type.
 * Posts doit=new with script_type, sequence to its page.
 */
public class NewScriptWA extends WebAction
{
    public static final String DOIT = "new";

    private static final String ACTION = "newscript";
    private static final String[] PARAMS = {"script_type", "sequence"};

    public NewScriptWA(AustinContext ctx, int scriptType)
    {
        super(ctx, ACTION, ResourceList.PAGE_OBJ_EDIT_SCRIPT, DOIT, PARAMS, ResourceList.COMMON_IMAGE_NEW_BUTTON);
        setArg(0, Integer.valueOf(scriptType));
        setArg(1, Integer.valueOf(0));
    }

    /** The hidden form of the action and its function, written once in a page that offers it. */
    public static String getFormAndJS(AustinContext ctx, BackLink backLink)
    {
        return getFormAndJS(ctx, backLink, ACTION, ResourceList.PAGE_OBJ_EDIT_SCRIPT, DOIT, PARAMS);
    }

    /** The step of the script editor to open (0 by default). */
    public void setSequence(int sequence)
    {
        setArg(1, Integer.valueOf(sequence));
    }
}
