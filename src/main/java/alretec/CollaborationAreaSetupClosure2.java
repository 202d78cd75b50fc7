/*
 * Produces the JavaScript text of an event handler that selects a control: render appends the
 * stored handle name followed by .checked = true;, so a handle r1 yields r1.checked = true;.
 */
package alretec;

import common.web.webobjects.JSEventHandler;

class CollaborationAreaSetupClosure2 extends JSEventHandler
{
    private final String radioCtrl1HandleName;
    private final collaboration_area_setup collaborationAreaSetup;

    CollaborationAreaSetupClosure2(collaboration_area_setup collaborationAreaSetup, String radioCtrl1HandleName)
    {
        this.collaborationAreaSetup = collaborationAreaSetup;
        this.radioCtrl1HandleName = radioCtrl1HandleName;
    }

    public void render(StringBuffer stringbuffer)
    {
        stringbuffer.append((new StringBuffer()).append(radioCtrl1HandleName).append(".checked = true;").toString());
    }
}
