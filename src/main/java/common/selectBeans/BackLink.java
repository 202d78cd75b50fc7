package common.selectBeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import common.context.AustinContext;
import common.util.StringUtils;

/**
 * The trail of pages that led to the current one, carried from page to page in the request
 * parameter "sBackLink". Each link is a URL, a title and the hidden fields to post to it again.
 * The parameter's text keeps the hidden fields as they are (a page may look for one in it, and
 * scripts replace markers such as "@CTG_ID@" in it); only '%', '|' and '^' are coded, as %25,
 * %7C and %5E, since '|' separates the parts of a link and '^' the links. A script putting a
 * value into the text codes the same three characters (encodeForBackLink).
 */
public class BackLink implements Serializable
{
    public static final String PARAMETER = "sBackLink";

    /** The links, oldest first: each is { url, title, hidden fields }. */
    private final List<String[]> links;

    public BackLink(HttpServletRequest request)
    {
        links = parse(request == null ? null : request.getParameter(PARAMETER));
    }

    /** The trail of a text as getCurrent writes it. */
    public BackLink(String text)
    {
        links = parse(text);
    }

    private BackLink(List<String[]> links)
    {
        this.links = links;
    }

    /** A new trail: this one with the given page added at its end. This trail is not changed. */
    public BackLink addNewLink(String url, String title, String hiddenFields)
    {
        List<String[]> list = new ArrayList<String[]>(links);
        list.add(new String[] { url, title == null ? "" : title, hiddenFields == null ? "" : hiddenFields });
        return new BackLink(list);
    }

    /** The trail as the text of the request parameter. */
    public String getCurrent()
    {
        return format(links, links.size());
    }

    /** The hidden field that carries the trail to the next page. */
    public String getIntoForm()
    {
        return "<input type=hidden name=" + PARAMETER + " value=\"" + StringUtils.escapeForHTML(getCurrent()) + "\">";
    }

    public String toString()
    {
        return getCurrent();
    }

    /** The trail as a row of links, each posting its page's fields again; "" for an empty trail. */
    public String displayBackTable(AustinContext ctx)
    {
        if (links.isEmpty())
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(SCRIPT);
        sb.append("<table border=0 cellspacing=0 cellpadding=2><tr><td nowrap>");
        for (int i = 0; i < links.size(); i++)
        {
            sb.append(i == 0 ? "" : " &gt; ").append(link(i, StringUtils.escapeForHTML(links.get(i)[1])));
        }
        return sb.append("</td></tr></table>\n").toString();
    }

    /** A button back to the last page of the trail; "" for an empty trail. */
    public String displayBackButton(AustinContext ctx)
    {
        if (links.isEmpty())
        {
            return "";
        }
        String[] last = links.get(links.size() - 1);
        return SCRIPT + link(links.size() - 1, "&lt;&lt;&nbsp;" + StringUtils.escapeForHTML(last[1]));
    }

    /** The hidden fields that post the request's parameters again, the trail left out. */
    public static String makeHiddenOutOfRequestParameters(HttpServletRequest request)
    {
        return hidden(request, PARAMETER);
    }

    /** As makeHiddenOutOfRequestParameters, and without "doit": going back shows the page, it does not repeat its action. */
    public static String makeHiddenOutOfRequestParameters2(HttpServletRequest request)
    {
        return hidden(request, PARAMETER, "doit");
    }

    private static String hidden(HttpServletRequest request, String... leftOut)
    {
        StringBuilder sb = new StringBuilder();
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            if (java.util.Arrays.asList(leftOut).contains(name))
            {
                continue;
            }
            String[] values = request.getParameterValues(name);
            for (int i = 0; values != null && i < values.length; i++)
            {
                sb.append("<input type=hidden name=\"").append(StringUtils.escapeForHTML(name)).append("\" value=\"")
                    .append(StringUtils.escapeForHTML(values[i])).append("\">");
            }
        }
        return sb.toString();
    }

    /** Posts a page's fields from a form made for it, so that it works from inside other forms too. */
    private static final String SCRIPT = "<script language='JavaScript'>function backLinkGo(u, h) { var f = document.createElement('form'); "
        + "f.method = 'post'; f.action = u; f.innerHTML = h; document.body.appendChild(f); f.submit(); return false; }</script>";

    /** A link to the i-th page, posting its fields and the trail before it. */
    private String link(int i, String html)
    {
        String[] l = links.get(i);
        String url = safeUrl(l[0]);
        String fields = inputsOnly(l[2]) + "<input type=hidden name=" + PARAMETER + " value=\"" + StringUtils.escapeForHTML(format(links, i)) + "\">";
        return "<a href=\"" + StringUtils.escapeForHTML(url) + "\" onclick=\"return backLinkGo('" + StringUtils.escapeForHTML(StringUtils.escapeForJS(url))
            + "', '" + StringUtils.escapeForHTML(StringUtils.escapeForJS(fields)) + "')\">" + html + "</a>";
    }

    /** An input tag with only type, name and value attributes. */
    private static final Pattern INPUT = Pattern.compile(
        "<input(\\s+(type|name|value)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'<>=`]+))*\\s*/?>", Pattern.CASE_INSENSITIVE);

    /** The input tags of the markup, all else left out. */
    private static String inputsOnly(String html)
    {
        StringBuilder sb = new StringBuilder();
        for (Matcher m = INPUT.matcher(html); m.find();)
        {
            sb.append(m.group());
        }
        return sb.toString();
    }

    /** The URL if it is relative or http(s), else "#". */
    private static String safeUrl(String url)
    {
        return url.matches("(?is)(https?:|[^:/?#]*([/?#]|$)).*") ? url : "#";
    }

    private static String format(List<String[]> links, int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            String[] l = links.get(i);
            sb.append(i == 0 ? "" : "^").append(code(l[0])).append('|').append(code(l[1])).append('|').append(code(l[2]));
        }
        return sb.toString();
    }

    private static List<String[]> parse(String text)
    {
        List<String[]> list = new ArrayList<String[]>();
        if (StringUtils.isEmpty(text))
        {
            return list;
        }
        for (String link : StringUtils.split(text, "^"))
        {
            List<String> parts = StringUtils.split(link, "|");
            if (parts.size() == 3)
            {
                list.add(new String[] { decode(parts.get(0)), decode(parts.get(1)), decode(parts.get(2)) });
            }
        }
        return list;
    }

    private static String code(String s)
    {
        return s.replace("%", "%25").replace("|", "%7C").replace("^", "%5E");
    }

    private static String decode(String s)
    {
        return s.replace("%7C", "|").replace("%5E", "^").replace("%25", "%");
    }
}
