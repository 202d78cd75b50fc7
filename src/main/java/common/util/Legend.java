/*
 * Builds an HTML legend table when toString is called. Each row holds up to perRow cells, and each
 * cell is an optional image followed by its escaped label.
 */
package common.util;

import common.context.AustinContext;
import common.locale.MessageBundle;

/**
 * A legend under a table: each image with its label, so many to a row. Its text (toString) is the
 * HTML table.
 */
public class Legend
{
    private final String[] labels;
    private final MessageBundle.Image[] images;
    private final int perRow;

    public Legend(AustinContext ctx, String[] labels, MessageBundle.Image[] images, int perRow, int subMenu)
    {
        this.labels = labels;
        this.images = images;
        // Kept at least 1 so that the modulo in toString never divides by zero. A value of 0 or
        // less gives one cell per row.
        this.perRow = Math.max(perRow, 1);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("<table class='legend' border=0 cellspacing=2 cellpadding=2>");
        for (int i = 0; i < labels.length; i++)
        {
            // Opens a row every perRow cells and closes the one before it. With perRow 3 and 5
            // labels, rows open at 0 and 3.
            if (i % perRow == 0)
            {
                sb.append(i == 0 ? "<tr>" : "</tr><tr>");
            }
            sb.append("<td nowrap>");
            if (images != null && i < images.length && images[i] != null)
            {
                sb.append(images[i].toString(labels[i], -1, -1, "absmiddle", 0, null)).append("&nbsp;");
            }
            sb.append(StringUtils.escapeForHTML(labels[i])).append("</td>");
        }
        // With no labels no row was opened, so none is closed.
        if (labels.length > 0)
        {
            sb.append("</tr>");
        }
        return sb.append("</table>").toString();
    }
}
