/*
 * Compiled JSP servlet that renders a popup listing every user and role of the current company as
 * checkboxes, pre-checking those whose id appears in the comma-separated "ids" parameter. A
 * request first gets or creates a session-scoped AustinContext, is forwarded to the login page if
 * its security context is not valid, and to the no-privilege page if it lacks view access.
 * Otherwise the page writes HTML plus client script that gathers the checked entries and hands
 * them, with the echoed "step" value, to the opener window's postRes function. A finally block
 * then closes the database context and performance log and unregisters the thread. Only after that
 * does a forward queued in the GUI context run.
 */
package alretec;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecScuUser;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.AustinTokenizer;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Each request runs _jspService. The only static state is subMenu and the init flag, which are
 * shared by all requests.
 */
public class select_approvers extends HttpJspBase
{

    /**
     * Page identifier that is fixed in the static block. It drives the page URL, the page id, the
     * access checks and the current submenu.
     */
    static int subMenu;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/workflow/jsp/select_approvers.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    private static boolean _jspx_inited = false;

    static 
    {
        subMenu = ResourceList.PAGE_OBJ_SELECT_PERFORMERS;
    }

    public select_approvers()
    {
    }

    /**
     * Empty init hook. _jspService calls it at most once, guarded by _jspx_inited.
     */
    public final void _jspx_init()
        throws JspException
    {
    }

    // Escapes characters that would break out of an HTML attribute value.
    private static String escapeHtml(String value)
    {
        // Null passes through unchanged, so callers can hand in a missing name. For example, "a<b"
        // becomes "a&lt;b".
        if(value == null)
        {
            return null;
        }
        StringBuffer escaped = new StringBuffer(value.length());
        for(int index = 0; index < value.length(); index++)
        {
            char c = value.charAt(index);
            switch(c)
            {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\'':
                escaped.append("&#39;");
                break;
            default:
                escaped.append(c);
                break;
            }
        }
        return escaped.toString();
    }

    public void _jspService(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws IOException, ServletException
    {
        JspFactory jspfactory = null;
        PageContext pagecontext = null;
        HttpSession httpsession = null;
        JspWriter jspwriter = null;
        Stack stack = new Stack();
        try
        {
            // Double-checked so that concurrent first requests run _jspx_init only once. The
            // unsynchronized check avoids locking on every later request.
            if(!_jspx_inited)
            {
                synchronized(this)
                {
                    if(!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            jspfactory = JspFactory.getDefaultFactory();
            httpservletresponse.setContentType("text/html;charset=ISO-8859-1");
            // No error page, a session is required, and output goes to an 8192-char autoflushing
            // buffer. While output is still within that buffer, jspwriter.clear() can discard it
            // before a forward.
            pagecontext = jspfactory.getPageContext(this, httpservletrequest, httpservletresponse, "", true, 8192, true);
            pagecontext.getServletContext();
            pagecontext.getServletConfig();
            httpsession = pagecontext.getSession();
            jspwriter = pagecontext.getOut();
            jspwriter.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n\n");
            jspwriter.write("\n");
            jspwriter.write("\n\n");
            jspwriter.write("\n");
            jspwriter.write("\n\n\n\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n");
            // Three no-cache headers make the browser re-request the popup, so it shows the
            // current user and role lists.
            httpservletresponse.setHeader("Pragma", "no-cache");
            httpservletresponse.setHeader("Expires", "-1");
            httpservletresponse.setHeader("Cache-Control", "no-cache");
            jspwriter.write("\n\n");
            jspwriter.write("\n\n");
            // Replaces the ISO-8859-1 content type set earlier with the configured charset. It
            // takes effect only while the response is not yet committed.
            httpservletresponse.setContentType((new StringBuffer()).append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
            jspwriter.write("\n");
            Object specialContext = null;
            boolean contextCreated = false;
            AustinContext austincontext;
            // Locking the session makes concurrent requests from one session create at most one
            // AustinContext. Scope 3 is PageContext.SESSION_SCOPE.
            synchronized(httpsession)
            {
                austincontext = (AustinContext)pagecontext.getAttribute("ctx", 3);
                if(austincontext == null)
                {
                    contextCreated = true;
                    try
                    {
                        austincontext = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch(ClassNotFoundException classnotfoundexception)
                    {
                        // Any instantiation failure reaches the outermost catch, which passes it
                        // to handlePageException.
                        throw new InstantiationException(classnotfoundexception.getMessage());
                    }
                    catch(Exception exception)
                    {
                        throw new ServletException((new StringBuffer()).append(" Cannot create bean of class common.context.AustinContext").toString(), exception);
                    }
                    pagecontext.setAttribute("ctx", austincontext, 3);
                }
            }
            jspwriter.write("\n");
            FuzaoRequest fuzaorequest = new FuzaoRequest(httpservletrequest);
            // When the trigo_login parameter yields a non-null value, the context is
            // re-initialized from this request before the validity check.
            String loginParam = StringUtils.checkString(fuzaorequest.getParameter("trigo_login"), null);
            if(null != loginParam)
            {
                austincontext.initializeContextFromRequest(fuzaorequest);
            }
            if(!((ISecurityAuthenticationHandler)austincontext.getSecurityContext()).isValid())
            {
                String returnUrl = null;
                // A return URL made of URI plus query string is kept only for the secure-invoker
                // page or a login request. Otherwise null is stored and no return target is set.
                if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != loginParam)
                {
                    returnUrl = (new StringBuffer()).append(fuzaorequest.getRequestURI()).append("?").append(fuzaorequest.getQueryString()).toString();
                }
                austincontext.getGUIContext().setJSPForwardURL(returnUrl);
                jspwriter.write("\n");
                jspwriter.clear();
                // The buffered prologue is cleared so that only the login page's output reaches
                // the client. This return lies outside the try below, so no performance or DB
                // cleanup runs for it.
                pagecontext.forward((new StringBuffer()).append(Tools.getURL(austincontext, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
                return;
            }
            try
            {
                // Registration here is paired with FuzaoThread.unregisterThread in the finally
                // block. Every exit after this point, including the no-privilege return, still
                // unregisters.
                FuzaoThread.registerJSP(austincontext.getPageURL(subMenu));
                austincontext.getPerfLog().reset();
                austincontext.getPerfLog().begin((new StringBuffer()).append("Page::").append(austincontext.getPageURL(subMenu)).toString());
                // Access is denied only when subMenu is none of the exempt pages and the security
                // context lacks the "<pageId>__view" object action. For example, a page id of "X"
                // checks the action "X__view".
                boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)austincontext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId((new StringBuffer()).append(austincontext.getPageId(subMenu)).append("__view").toString())) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Pages flagged Austin-only are also refused when the context is not an Austin
                // one.
                boolean austinOnlyDenied = austincontext.getPageAustinOnlyFlag(subMenu) && !austincontext.isAustin();
                // A page whose id starts with "HELP_" is never redirected, even when access is
                // denied.
                if((noAccess || austinOnlyDenied) && austincontext.getPageId(subMenu).indexOf("HELP_") != 0)
                {
                    // The context is marked invalid before the forward. Because this return is
                    // inside the try, the finally cleanup still runs.
                    austincontext.setValid(false);
                    jspwriter.clear();
                    pagecontext.forward((new StringBuffer()).append(Tools.getURL(austincontext, ResourceList.PAGE_OBJ_NO_PRIVILEGE)).append("").toString());
                    return;
                }
                austincontext.getGUIContext().setCurrentSubMenu(subMenu);
                austincontext.getCompanyId();
                jspwriter.write("\n\n");
                jspwriter.write("\n");
                jspwriter.write("\n <!--i18n_begin by jdoe, 2004-07-17 -->\n ");
                jspwriter.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n");
                jspwriter.write("\n\n");
                jspwriter.write("\n");
                jspwriter.write("\n<script src=\"/js/includefiles/alretec/select_approvers_jsp_include.jsp\"></script>\n");
                jspwriter.write("\n\n\n<html>\n<head>\n<title>Trigo</title>\n");
                jspwriter.print(UtilBean.getHeadFont());
                jspwriter.write("\n<script src=\"/js/tools.js\"></script>\n");
                jspwriter.print(austincontext.getGUIContext().getLook().getStyleSheet());
                jspwriter.write("\n");
                jspwriter.print(UtilBean.getAppFont(austincontext));
                jspwriter.write("\n</head>\n<body bgcolor=\"");
                jspwriter.print(austincontext.getGUIContext().getLook().getMainCellBackGround());
                // check_list_appr_form splits each checked value at the first '|'. The part before
                // is the id and the part after is the name. Ids are joined with commas and each
                // name is wrapped in single quotes, so values "a|x" and "b|y" give "a,b" and
                // "'x','y'". If the master box is checked, the names become 'All'. The function
                // returns false, so the form never posts to the server. If the opener has closed,
                // an alert is shown instead of calling postRes.
                jspwriter.write("\">\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_list_appr_form() {\n    var f = document.list_appr_form;\n    var res_ids = \"\";\n    var res_names = \"\";\n    var first = true;\n    var step = f.step.value;\n\n    var lst = f.elements;\n    for (var i=0; i<lst.length; i++) {\n        if ((lst[i].name == 'cb_appr') && (lst[i].checked)) {\n            var both = lst[i].value;\n            var posPipe = both.indexOf('|');\n            var id = both.substring(0, posPipe);\n            var name = both.substring(posPipe+1, both.length);\n            if (!first) {\n                res_ids += \",\";\n                res_names += \",\";\n            }\n            res_ids += \"\" + id + \"\";\n            res_names += \"'\" + name + \"'\";\n            first = false;\n        }\n    }\n    if (f.cb_appr_master.checked)\n        res_names = 'All';\n    returnToParent(step, res_ids, res_names);\n    return false;\n}\n\nfunction returnToParent(step, res_ids, res_names) {\n    if (!isHere()) {\n        //alert(WORKFLOW_INFO_SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n        //i18n_begin\n        alert(SELECT_APPROVERS.SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n        //i18n_end\n    }\n    else\n        opener.postRes(step, res_ids, res_names);\n}\n\nfunction checkAll() {\n    var f = document.list_appr_form;\n    var u = f.elements;\n    for (var i=0; i<u.length; i++) {\n        if (u[i].name == 'cb_appr')\n            u[i].checked = f.cb_appr_master.checked;\n    }\n}\n\n</script>\n\n<form method=post name=list_appr_form onsubmit='return check_list_appr_form()'>\n");
                jspwriter.print(austincontext.getGUIContext().getLook().startParagraph(subMenu, austincontext.getMessage(ResourceList.WORKFLOW_INFO_SELECT_APPROVERS).toString(), -1));
                jspwriter.write("\n<input type=checkbox name=cb_appr_master onclick='checkAll()'>All<br><br>\n<input type=hidden name=step value='");
                // The step value is echoed back escaped, so the client script can return it to the
                // opener unchanged.
                jspwriter.print(escapeHtml(StringUtils.checkString(fuzaorequest.getParameter("step"))));
                jspwriter.write("'>\n\n    ");
                GenSecScuUser users[] = ((ISecurityAccessHandler)austincontext.getSecurityContext()).getUsersInCompany(austincontext.getCompanyId());
                GenSecRolRole roles[] = ((ISecurityAccessHandler)austincontext.getSecurityContext()).getAllRolesForCompany(austincontext.getCompanyId());
                String ids = StringUtils.checkString(fuzaorequest.getParameter("ids"));
                // Tokens are split on commas. Null or empty tokens are skipped, so "3,,7" yields
                // the keys "3" and "7". Users and roles share this one map, so a token equal to
                // both a user id and a role id checks both boxes.
                AustinTokenizer tokenizer = new AustinTokenizer(ids, ',');
                HashMap selectedIds = new HashMap();
                while(tokenizer.hasMoreTokens())
                {
                    String token = tokenizer.nextToken();
                    System.out.println((new StringBuffer()).append("tok = ").append(token).toString());
                    if(null != token && !token.equals(""))
                    {
                        selectedIds.put(token, "");
                    }
                }

                // A null array from the security handler simply omits that section.
                if(users != null)
                {
                    for(int j = 0; j < users.length; j++)
                    {
                        GenSecScuUser user = users[j];
                        String checked = "";
                        // The id is compared in its string form against the tokens from "ids".
                        if(selectedIds.containsKey((new StringBuffer()).append(user.getUserId()).append("").toString()))
                        {
                            checked = "checked";
                        }
                        // The name is escaped once and reused both inside the value attribute and
                        // in the visible label.
                        String userName = escapeHtml(user.getUsername());
                        // Each value has the form user_'<id>|<name>', so id 42 named Ann gives
                        // user_'42|Ann'. The client script later splits this value at the '|'.
                        jspwriter.println((new StringBuffer()).append("<input type=checkbox name=cb_appr value=\"user_'").append(user.getUserId()).append("|").append(userName).append("'\" ").append(checked).append(">").append(austincontext.getImageString(ResourceList.WORKFLOW_IMAGE_DISTRIBUTION_SINGLE, "center", 0)).append("<b>").append(userName).append(" (user)</b><br>").toString());
                    }

                }
                if(roles != null)
                {
                    for(int k = 0; k < roles.length; k++)
                    {
                        GenSecRolRole role = roles[k];
                        String checked = "";
                        if(selectedIds.containsKey((new StringBuffer()).append(role.getRoleId()).append("").toString()))
                        {
                            checked = "checked";
                        }
                        String roleName = escapeHtml(role.getRoleName());
                        // Role entries use the same layout with the prefix role_ and the label
                        // suffix "(role)".
                        jspwriter.println((new StringBuffer()).append("<input type=checkbox name=cb_appr value=\"role_'").append(role.getRoleId()).append("|").append(roleName).append("'\" ").append(checked).append(">").append(austincontext.getImageString(ResourceList.WORKFLOW_IMAGE_DISTRIBUTION_SINGLE, "center", 0)).append("<b>").append(roleName).append(" (role)</b><br>").toString());
                    }

                }
                jspwriter.write("\n\n<br>\n");
                jspwriter.print(UtilBean.getSubmitButton(austincontext, austincontext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "list_appr_form", true, null));
                jspwriter.write("\n");
                jspwriter.print(austincontext.getGUIContext().getLook().endParagraph());
                jspwriter.write("\n</form>\n</body>\n");
                jspwriter.write("\n");
                jspwriter.write("\n");
                jspwriter.write("\n");
                jspwriter.write("\n");
                jspwriter.write("\n");
                jspwriter.write("\n");
                jspwriter.write("\n");
                jspwriter.write("\n\n");
                jspwriter.write("\n");
            }
            catch(Throwable throwable)
            {
                // By default the error output is a script that redirects the top window to the
                // static error page.
                String errorScript = (new StringBuffer()).append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(austincontext, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
                try
                {
                    // Only throwables that are not AustinException are logged here.
                    if(!(throwable instanceof AustinException))
                    {
                        Logger logger = Logger.getLogger("jsp.footer");
                        logger.error("Not an AustinException", throwable);
                    }
                    String visibleValue = "true";
                    String exceptionVisible = Configuration.getValue("exception_visible", "");
                    // The stack trace replaces the redirect only when the "exception_visible"
                    // setting equals "true" and the context is an Austin one.
                    if(visibleValue.equals(exceptionVisible) && austincontext.isAustin())
                    {
                        CharArrayWriter chararraywriter = new CharArrayWriter(1000);
                        PrintWriter printwriter = new PrintWriter(chararraywriter);
                        throwable.printStackTrace(printwriter);
                        errorScript = UtilBean.showError(austincontext, chararraywriter.toString());
                        printwriter.close();
                    }
                }
                catch(Throwable throwable1)
                {
                }
                finally
                {
                    jspwriter.println(errorScript);
                }
            }
            finally
            {
                try
                {
                    // The DB context is cleaned up first. The performance log is then closed and
                    // dumped inside a fresh transaction, which is committed.
                    austincontext.getDBContext().cleanUp();
                    austincontext.getPerfLog().end((new StringBuffer()).append("Page::").append(austincontext.getPageURL(subMenu)).toString());
                    austincontext.getDBContext().useTransaction();
                    austincontext.getPerfLog().dump();
                    austincontext.getDBContext().commit();
                }
                catch(Throwable throwable2)
                {
                    // If dumping or committing fails, the transaction is rolled back and the
                    // failure is logged. The inner finally still cleans up the DB context.
                    austincontext.getDBContext().rollback();
                    throwable2.printStackTrace();
                    Logger logger1 = Logger.getLogger("jsp.footer");
                    logger1.error("Performance: rollback", throwable2);
                }
                finally
                {
                    austincontext.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }
            // A forward may be queued in the GUI context during rendering. It runs only after the
            // cleanup above has finished.
            if(null != austincontext && null != austincontext.getGUIContext() && austincontext.getGUIContext().isJSPForwardSet())
            {
                StringBuffer queryString = new StringBuffer("");
                HashMap forwardParams = austincontext.getGUIContext().getJSPForwardParams();
                if(null != forwardParams && forwardParams.size() > 0)
                {
                    int l = 0;
                    for(Map.Entry entry : (Set<Map.Entry>)forwardParams.entrySet())
                    {
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        // The first parameter is prefixed with "?" and the rest with "&". For
                        // example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
                        if(l == 0)
                        {
                            queryString.append((new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString());
                        } else
                        {
                            queryString.append((new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString());
                        }
                        l++;
                    }

                }
                // UTF-8 bytes of the query string are reinterpreted as ISO-8859-1 characters
                String forwardUrl = (new StringBuffer()).append(austincontext.getGUIContext().getJSPForwardURL()).append(new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
                // The stored URL is cleared so the next request in this session does not forward
                // again.
                austincontext.getGUIContext().setJSPForwardURL(null);
                // Page output already buffered is discarded, so only the target page's output is
                // sent.
                jspwriter.clear();
                pagecontext.forward(forwardUrl);
                return;
            }
            jspwriter.write("\n");
            jspwriter.write("\n");
            jspwriter.write("\n</html>\n");
        }
        catch(Throwable throwable3)
        {
            // Any partly written buffer is dropped before the container renders the exception.
            if(jspwriter != null && jspwriter.getBufferSize() != 0)
            {
                jspwriter.clearBuffer();
            }
            if(pagecontext != null)
            {
                pagecontext.handlePageException(throwable3);
            }
        }
        finally
        {
            while(!stack.empty()) 
            {
                ((Tag)stack.pop()).release();
            }
            if(jspfactory != null)
            {
                // The page context is always handed back to the factory once it has been obtained.
                jspfactory.releasePageContext(pagecontext);
            }
        }
    }

}
