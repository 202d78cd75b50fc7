/*
 * Defines the three home-page modules by fixed ids, along with each module's name, how its body
 * renders and which edit fields it offers. getParams reads an instance's stored name-value rows
 * into a map. render and editHTML read that map with defaults, so an instance with no stored rows
 * still renders and can be edited. encode is the HTML escaping that the screens of this package
 * apply to user-supplied text.
 */
package com.ibm.ccd.customization.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import common.context.AustinContext;
import common.gendb.GenPerIpaInstanceParam;
import common.gendb.GenPerIpaInstanceParamTable;
import common.locale.ResourceList;

/**
 * The modules a user can place on a home page: links, notes and the users of the company. Each
 * renders from its instance's parameters, which the edit page sets.
 */
class Modules
{
    static final int LINKS = 1;
    static final int NOTES = 2;
    static final int USERS = 3;

    static final int[] ALL = {LINKS, NOTES, USERS};

    /**
     * This range test relies on the ids being consecutive from LINKS to USERS; an id outside 1 to
     * 3 is refused.
     */
    static boolean exists(int moduleId)
    {
        return moduleId >= LINKS && moduleId <= USERS;
    }

    static String getName(AustinContext ctx, int moduleId)
    {
        switch (moduleId)
        {
            case LINKS:
                return "Links";
            case NOTES:
                return "Notes";
            default:
                // Any id other than LINKS and NOTES, an unknown one included, gets the localized
                // users name.
                return ctx.getMessage(ResourceList.GENERAL_INFO_USERS).toString();
        }
    }

    /** The parameters of an instance by name; of several values of a name, the last. */
    static Map<String, String> getParams(AustinContext ctx, int instanceId) throws SQLException
    {
        Map<String, String> params = new HashMap<String, String>();
        for (GenPerIpaInstanceParam p : GenPerIpaInstanceParamTable.getParams(ctx, instanceId))
        {
            // A null value is stored as an empty string, so callers never get null for a name that
            // is present.
            params.put(p.getName(), (p.getValue() == null) ? "" : p.getValue());
        }
        return params;
    }

    /** The body of an instance on the home page. */
    static String render(AustinContext ctx, int moduleId, Map<String, String> params, int companyId)
        throws SQLException
    {
        StringBuilder sb = new StringBuilder();
        if (moduleId == LINKS)
        {
            // Each line is a target followed by a title, split at the first whitespace, e.g.
            // "a.html Home page" gives the target a.html and the text "Home page". A line with
            // only a target uses it as the text, and blank lines are skipped.
            for (String line : get(params, "links", "").split("\r?\n"))
            {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts[0].length() > 0)
                {
                    sb.append("<a href='").append(encode(parts[0])).append("'>")
                        .append(encode(parts.length > 1 ? parts[1] : parts[0])).append("</a><br>\n");
                }
            }
        }
        else if (moduleId == NOTES)
        {
            // Escaping happens before newlines become br tags, so the inserted tags survive while
            // tags typed by the user are shown as text.
            sb.append(encode(get(params, "text", "")).replaceAll("\r?\n", "<br>\n"));
        }
        else if (moduleId == USERS)
        {
            // A missing or unparsable rows value falls back to 10.
            int max = parseInt(get(params, "rows", ""), 10);
            PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement("select scu_username,"
                + " scu_first_name, scu_last_name from tsec_scu_user where scu_company_id = ? order by scu_username");
            try
            {
                ps.setInt(1, companyId);
                // A negative count is clamped to 0, which JDBC treats as no limit, so rows=-5
                // lists every user of the company.
                ps.setMaxRows(Math.max(0, max));
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    sb.append(encode(rs.getString(1))).append(" &nbsp; ").append(encode(get(rs.getString(2))))
                        .append(' ').append(encode(get(rs.getString(3)))).append("<br>\n");
                }
            }
            finally
            {
                // The statement is closed even when preparing the parameters or the query throws.
                ps.close();
            }
        }
        // An empty body becomes a non-breaking space so the table cell still renders.
        return (sb.length() == 0) ? "&nbsp;" : sb.toString();
    }

    /** The fields that set an instance's parameters on the edit page. */
    static String editHTML(int moduleId, Map<String, String> params)
    {
        if (moduleId == LINKS)
        {
            return "One link a line: its URL, then its title.<br><textarea name='links' rows=8 cols=60>"
                + encode(get(params, "links", "")) + "</textarea>";
        }
        if (moduleId == NOTES)
        {
            return "<textarea name='text' rows=8 cols=60>" + encode(get(params, "text", "")) + "</textarea>";
        }
        // Any other module gets the rows field; its default of 10 matches the fallback in render.
        return "Rows: <input type=text name='rows' size=4 value='" + encode(get(params, "rows", "10")) + "'>";
    }

    static String encode(String s)
    {
        // The ampersand must be replaced first; otherwise the entities produced here would be
        // escaped again, e.g. "<" would end up as "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("'", "&#39;");
    }

    static int parseInt(String s, int defaultValue)
    {
        try
        {
            // Surrounding blanks are allowed, e.g. " 7 " gives 7.
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private static String get(Map<String, String> params, String name, String defaultValue)
    {
        String v = params.get(name);
        return (v == null) ? defaultValue : v;
    }

    private static String get(String s)
    {
        return (s == null) ? "" : s;
    }
}
