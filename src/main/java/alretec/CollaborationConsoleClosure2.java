/*
 * Produces fixed JavaScript handler text that calls setup_display_choice() and then returns false,
 * which cancels the default action of the element the handler is attached to.
 */
package alretec;

import common.web.webobjects.JSEventHandler;

class CollaborationConsoleClosure2 extends JSEventHandler
{
    private final collaboration_console collaborationConsole;

    CollaborationConsoleClosure2(collaboration_console collaborationconsole)
    {
        this.collaborationConsole = collaborationconsole;
    }

    public void render(StringBuffer stringbuffer)
    {
        stringbuffer.append("setup_display_choice(); return false;");
    }
}
