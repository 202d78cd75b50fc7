package com.ibm.ccd.perf.view;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.context.PerfLog;
import common.error.AustinException;
import common.gendb.GenPfmPprProfile;
import common.gendb.GenPfmPprProfileTable;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * Shows a perf log (the sections of a request or job run) as a tree: each section with its
 * duration, its start after the run's start and its share of the section it is in. The outer
 * sections and the ones in them show; a section's inner sections open and close with a click, and
 * all show when fully expanded. The perf log is that of a run in progress, of a stored profile or of
 * a finished job run (by run index).
 */
public class PerfLogViewer
{
    /** The depth of the sections shown until a section is opened. */
    private static final int SHOWN_DEPTH = 1;

    /** The style and script of the tree; a page prints it once before the trees. */
    public static String getStyleAndJs()
    {
        return "<style>\n.perfLog td { font-size: 9pt; }\n.perfLog a { text-decoration: none; }\n</style>\n"
            + "<script language='JavaScript'>\n"
            + "function perfToggle(table, id, depth)\n{\n"
            + "  var rows = document.getElementById(table).rows;\n"
            + "  var open = null;\n"
            + "  for (var i = 0; i < rows.length; i++)\n  {\n"
            + "    var r = rows[i];\n"
            + "    if (r.id == table + '_' + id) { open = (r.getAttribute('data-open') != 'true'); r.setAttribute('data-open', open ? 'true' : 'false'); continue; }\n"
            + "    if (open == null || r.getAttribute('data-depth') == null) continue;\n"
            + "    var d = parseInt(r.getAttribute('data-depth'));\n"
            + "    if (d <= depth) break;\n"
            + "    r.style.display = (open && d == depth + 1) ? '' : (open ? r.style.display : 'none');\n"
            + "  }\n}\n</script>\n";
    }

    /** The tree of a perf log, a run's in progress; nothing to show where there is none. */
    public static String getPerfLogDetailCollapsable(AustinContext ctx, int subMenu, PerfLog perfLog, boolean expandFully)
    {
        return tree(ctx, "perf_run", (perfLog == null) ? "" : perfLog.getDetail(), expandFully);
    }

    /** The tree of the stored profile of the finished job run with the index. */
    public static String getPerfLogDetailByScheduleIndex(AustinContext ctx, HttpServletRequest request, int subMenu,
        int index, boolean expandFully) throws AustinException
    {
        try
        {
            GenPfmPprProfile profile = GenPfmPprProfileTable.getByScheduleIndex(ctx, index);
            return tree(ctx, "perf_sch_" + index, (profile == null) ? "" : profile.getDetail(), expandFully);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The tree of the stored profile with the id, titled with its name. */
    public static String getPerfLogDetailByProfileId(AustinContext ctx, HttpServletRequest request, int subMenu,
        int profileId, boolean expandFully) throws AustinException
    {
        try
        {
            GenPfmPprProfile profile = GenPfmPprProfileTable.getById(ctx, profileId);
            if (profile == null)
            {
                return tree(ctx, "perf_profile", "", expandFully);
            }
            return "<h3>" + StringUtils.escapeForHTML(profile.getName()) + "</h3>\n"
                + tree(ctx, "perf_profile_" + profileId, profile.getDetail(), expandFully);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The sections of a detail text (lines: depth, start, elapsed, name). */
    private static List<String[]> sections(String detail)
    {
        List<String[]> sections = new ArrayList<String[]>();
        for (String line : StringUtils.checkString(detail, "").split("\n"))
        {
            String[] s = line.split("\t", 4);
            if (s.length == 4)
            {
                sections.add(s);
            }
        }
        return sections;
    }

    private static String tree(AustinContext ctx, String id, String detail, boolean expandFully)
    {
        List<String[]> sections = sections(detail);
        StringBuilder sb = new StringBuilder();
        sb.append("<table class=perfLog id='").append(id).append("' border=0 cellspacing=1 cellpadding=2>\n");
        sb.append("<tr><th align=left>").append(ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString())
            .append("</th><th align=right>").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_DURATION).toString())
            .append(" (").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString())
            .append(")</th><th align=right>").append(ctx.getMessage(ResourceList.ITEM_INFO_START_TIME).toString())
            .append(" (").append(ctx.getMessage(ResourceList.PERFORMANCE_INFO_MS).toString()).append(")</th><th align=right>%</th></tr>\n");
        if (sections.isEmpty())
        {
            sb.append("<tr><td colspan=4>")
                .append(ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_INFO_AVAILABLE_FOR_THIS_JOB).toString())
                .append("</td></tr>\n");
        }
        // the duration of the section each depth is in, for the shares
        long[] outer = new long[64];
        for (int i = 0; i < sections.size(); i++)
        {
            String[] s = sections.get(i);
            int depth = Math.min(StringUtils.checkInt(s[0], 0), outer.length - 2);
            long elapsed = StringUtils.checkInt(s[2], 0);
            outer[depth + 1] = elapsed;
            boolean inner = (i + 1 < sections.size()) && StringUtils.checkInt(sections.get(i + 1)[0], 0) > depth;
            boolean shown = expandFully || depth <= SHOWN_DEPTH;
            boolean open = expandFully || depth < SHOWN_DEPTH;
            String share = (depth == 0 || outer[depth] <= 0) ? "100" : String.valueOf(elapsed * 100 / outer[depth]);
            sb.append("<tr id='").append(id).append('_').append(i).append("' data-depth='").append(depth)
                .append("' data-open='").append(open).append("'").append(shown ? "" : " style='display:none'")
                .append("><td nowrap style='padding-left:").append(depth * 16).append("px'>");
            if (inner)
            {
                sb.append("<a href='' onClick=\"perfToggle('").append(id).append("', ").append(i).append(", ").append(depth)
                    .append("); return false;\">[+]</a> ");
            }
            sb.append(StringUtils.escapeForHTML(s[3])).append("</td><td align=right>").append(elapsed)
                .append("</td><td align=right>").append(StringUtils.escapeForHTML(s[1])).append("</td><td align=right>")
                .append(share).append("</td></tr>\n");
        }
        return sb.append("</table>\n").toString();
    }
}
