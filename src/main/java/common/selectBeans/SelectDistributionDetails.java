/*
 * Edits the distribution object in place. mode() turns its distribution type into a number, and
 * that number decides which input rows getControl renders, which field isSelected requires and how
 * getSelectedText sums up the settings. processRequest copies the posted values in through take
 * and then checks them with isSelected, and doSelect raises that check's message as an
 * AustinException. Each method reads the distribution's type again on every call, so the type must
 * be set before the step is shown or posted.
 */
package common.selectBeans;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Distribution;

import common.context.AustinContext;
import common.error.AustinException;
import common.enum_.gen.LocModeEnum;
import common.locale.ResourceList;
import common.util.StringUtils;

/**
 * The distribution page's step with the settings of the session's distribution that its type
 * uses: user, password, host and folder of an FTP server; an e-mail address; the URL posted to and
 * the content type posted. Its commit button posts the settings with "doit" commit, on which the
 * page stores the distribution. Its form also posts the step's sequence.
 */
public class SelectDistributionDetails extends ISelectBeanAdapter
{
    private static final String USERID = "dst_userid";
    private static final String PASSWORD = "dst_password";
    private static final String HOSTNAME = "dst_hostname";
    private static final String PATH = "dst_path";
    private static final String EMAIL = "dst_email";

    private final Distribution dist;
    private final BackLink backLink;

    public SelectDistributionDetails(AustinContext ctx, Distribution dist, int subMenu, BackLink backLink)
    {
        super(ctx, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_ATTRIBUTES).toString());
        this.dist = dist;
        this.backLink = backLink;
    }

    private int mode()
    {
        // A type that LocModeEnum does not recognise yields -1, which falls to the default branch
        // of every switch: no rows are rendered and the step counts as chosen.
        LocModeEnum mode = LocModeEnum.getEnumFromDbName(dist.getDistributionType());
        return (mode == null) ? -1 : mode.num;
    }

    public boolean isSelected()
    {
        switch (mode())
        {
            // Modes 0 and 4 share the same rows and checks, and only the host name is required, so
            // a missing user or path still passes.
            case 0:
            case 4:
                return !StringUtils.isEmpty(dist.getHostname());
            case 1:
                return !StringUtils.isEmpty(dist.getEmail());
            case 2:
                return !StringUtils.isEmpty(dist.getHostname());
            default:
                return true;
        }
    }

    public String getSelectedText()
    {
        switch (mode())
        {
            case 0:
            case 4:
                // Joins user, host and path with no separator between host and path, e.g. user u,
                // host h and path /p give u@h/p; each part goes through checkString with an empty
                // default.
                return StringUtils.checkString(dist.getUserid(), "") + "@" + StringUtils.checkString(dist.getHostname(), "")
                    + StringUtils.checkString(dist.getPath(), "");
            case 1:
                return dist.getEmail();
            case 2:
                return dist.getHostname() + " (" + StringUtils.checkString(dist.getUserid(), "") + ")";
            default:
                return dist.getPath();
        }
    }

    private String row(int label, String name, String value, boolean secret)
    {
        // The value is escaped for HTML before it is placed inside the single-quoted value
        // attribute; a secret row renders as a password input.
        return "<tr><td>" + ctx.getMessage(label) + "</td><td><input class=form type=" + (secret ? "password" : "text")
            + " size=40 name='" + name + "' value='" + StringUtils.escapeForHTML(StringUtils.checkString(value, "")) + "'></td></tr>";
    }

    public String getControl(String fieldName)
    {
        StringBuffer sb = new StringBuffer("<table border=0>");
        switch (mode())
        {
            case 0:
            case 4:
                sb.append(row(ResourceList.DISTRIBUTION_INFO_USER, USERID, dist.getUserid(), false));
                sb.append(row(ResourceList.ADMINISTRATION_INFO_PASSWORD, PASSWORD, dist.getPassword(), true));
                sb.append(row(ResourceList.DISTRIBUTION_INFO_HOST, HOSTNAME, dist.getHostname(), false));
                sb.append(row(ResourceList.DISTRIBUTION_INFO_PATH, PATH, dist.getPath(), false));
                break;
            case 1:
                sb.append(row(ResourceList.DISTRIBUTION_INFO_EMAIL, EMAIL, dist.getEmail(), false));
                break;
            // Mode 2 reuses the host name parameter for the URL and the user id parameter for the
            // content type, so take stores them in those two fields.
            case 2:
                sb.append(row(ResourceList.DISTRIBUTION_INFO_URL, HOSTNAME, dist.getHostname(), false));
                sb.append(row(ResourceList.DISTRIBUTION_INFO_CONTENT_TYPE, USERID, dist.getUserid(), false));
                break;
            default:
                break;
        }
        // The button assigns to this.form.doit, so the enclosing form must have a field named
        // doit; it is set to commit before the form is submitted.
        sb.append("</table><input type=hidden name=sequence value='3'>");
        sb.append("<input type=button class=form value='").append(StringUtils.escapeForHTML(
            ctx.getMessage(ResourceList.WORKFLOW_INFO_SAVE).toString()))
            .append("' onclick='this.form.doit.value=\"commit\"; this.form.submit();'>");
        return sb.toString();
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        // Values are taken before the check, so a refused post still leaves its values in the
        // distribution.
        take(request);
        error = isSelected() ? null : msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return error == null;
    }

    /** Takes the settings the request posts, refusing those that processRequest refuses. */
    public void doSelect(HttpServletRequest request) throws AustinException
    {
        if (!processRequest(request, null))
        {
            throw new AustinException(error);
        }
    }

    /** Takes the settings the request posts (those it does not post stay as they are). */
    private void take(HttpServletRequest request)
    {
        // A parameter absent from the request leaves its field unchanged, so one mode's rows never
        // clear another mode's fields; every value but the password is trimmed, e.g. " h " is
        // stored as "h".
        if (request.getParameter(USERID) != null)
        {
            dist.setUserid(request.getParameter(USERID).trim());
        }
        if (request.getParameter(PASSWORD) != null)
        {
            dist.setPassword(request.getParameter(PASSWORD));
        }
        if (request.getParameter(HOSTNAME) != null)
        {
            dist.setHostname(request.getParameter(HOSTNAME).trim());
        }
        if (request.getParameter(PATH) != null)
        {
            dist.setPath(request.getParameter(PATH).trim());
        }
        if (request.getParameter(EMAIL) != null)
        {
            dist.setEmail(request.getParameter(EMAIL).trim());
        }
    }
}
