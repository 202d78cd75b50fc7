package common.util;

import java.util.ArrayList;
import java.util.List;

import common.context.AustinContext;
import common.selectBeans.BackLink;

/**
 * A page's row of buttons. Each button is a cell; a space is an empty cell; newLine starts a new
 * row. Forms or scripts that the buttons use follow the table.
 */
public class ButtonList
{
    private static final String SPACE = "<td width=10>&nbsp;</td>";
    private static final String NEW_LINE = "</tr></table>\n<table border=0 cellspacing=0 cellpadding=2><tr>";

    private final List<String> cells = new ArrayList<String>();
    private final StringBuffer after = new StringBuffer();

    public ButtonList()
    {
    }

    public void addButton(String button)
    {
        cells.add("<td nowrap>" + button + "</td>");
    }

    /** The back button to the last page of the trail; nothing for an empty trail. */
    public void addButton(AustinContext ctx, BackLink backLink)
    {
        String button = backLink.displayBackButton(ctx);
        if (button.length() > 0)
        {
            addButton(button);
        }
    }

    public void addFirstButton(String button)
    {
        cells.add(0, "<td nowrap>" + button + "</td>");
    }

    public void addSpace()
    {
        cells.add(SPACE);
    }

    public void newLine()
    {
        cells.add(NEW_LINE);
    }

    /** Adds html written after the buttons, such as the hidden forms that they submit. */
    public void addFormOrJsAfterButtons(String html)
    {
        after.append(html).append('\n');
    }

    public String display()
    {
        StringBuffer sb = new StringBuffer("<table border=0 cellspacing=0 cellpadding=2><tr>");
        for (String cell : cells)
        {
            sb.append(cell);
        }
        return sb.append("</tr></table>\n").append(after).toString();
    }

    public String toString()
    {
        return display();
    }
}
