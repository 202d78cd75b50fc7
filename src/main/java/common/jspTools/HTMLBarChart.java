package common.jspTools;

import common.util.StringUtils;

/** A bar chart drawn in HTML: one bar a value, the tallest as high as the chart. */
public class HTMLBarChart
{
    /**
     * Vertical bars of the given width side by side, scaled so the largest value fills the
     * height; each bar's comment is its tool tip.
     */
    public static String drawVerticalBars(int[] values, int barWidth, int height, String[] comments)
    {
        int max = 0;
        for (int i = 0; values != null && i < values.length; i++)
        {
            max = Math.max(max, values[i]);
        }
        StringBuffer sb = new StringBuffer("<table border=0 cellspacing=0 cellpadding=0 height=").append(height)
            .append("><tr valign=bottom>");
        for (int i = 0; values != null && i < values.length; i++)
        {
            int h = (max <= 0) ? 0 : (int) ((long) values[i] * height / max);
            String title = (comments != null && i < comments.length && comments[i] != null) ? comments[i] : values[i] + "";
            sb.append("<td title=\"").append(StringUtils.escapeForHTML(title)).append("\"><div style=\"width:")
                .append(Math.max(barWidth, 1)).append("px;height:").append(h)
                .append("px;background-color:#5d4a8a;border-right:1px solid #ffffff;font-size:1px\"></div></td>");
        }
        return sb.append("</tr></table>").toString();
    }
}
