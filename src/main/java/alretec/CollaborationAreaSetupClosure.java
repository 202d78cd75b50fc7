/*
 * Produces the JavaScript text of an event handler that passes the firing element's value to a
 * function whose name is given at construction.
 */
package alretec;

import common.web.webobjects.JSEventHandler;

class CollaborationAreaSetupClosure extends JSEventHandler
{
    private final String containerCtrlStaticPopulateJsName;
    private final collaboration_area_setup collaborationAreaSetup;

    CollaborationAreaSetupClosure(collaboration_area_setup collaborationAreaSetup, String containerCtrlStaticPopulateJsName)
    {
        this.collaborationAreaSetup = collaborationAreaSetup;
        this.containerCtrlStaticPopulateJsName = containerCtrlStaticPopulateJsName;
    }

    /**
     * render appends the stored name followed by (this.value);, so a name of populate yields
     * populate(this.value);.
     */
    public void render(StringBuffer stringbuffer)
    {
        stringbuffer.append((new StringBuffer()).append(containerCtrlStaticPopulateJsName).append("(this.value);").toString());
    }
}
