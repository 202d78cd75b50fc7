/*
 * Serves an administration page that prints the last lines, or all, of a log file on the server. A
 * request first gets or creates a per-session context bean. It is sent to the login page if that
 * context's security state is not valid, and to the no-privilege page if the user lacks the view
 * right. Otherwise the filename parameter is checked against the logs directory under Const.TOP,
 * and the output of tail or cat is streamed into a pre block. Performance timing and a database
 * transaction wrap the page body in a finally block, and a forward URL held in the context's GUI
 * state can redirect the request once the body is done.
 */
package administration;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet for a single page whose work all happens in _jspService; apart from the static page id
 * and init flag, every value lives in that method's locals or in the session context.
 */
public class proc_tail extends HttpJspBase
{

        /**
         * Page id that drives the access check, the performance-log label, the current submenu and
         * the forward URLs; the comparisons with other page constants below only change the
         * outcome when this id equals one of them.
         */
        static int subMenu = ResourceList.PAGE_OBJ_PROC_TAIL;
        final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/proc_tail.jsp#1 $";
        final static String cvsTagName = "$Name:  $";


    public proc_tail()
    {
    }

    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Shared by all instances, so _jspx_init runs once per loaded class rather than once per
     * request.
     */
    private static boolean _jspx_inited = false;

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        java.util.Stack _jspx_iterationStack = new java.util.Stack();
        try
        {
            // Checked once outside the lock so later requests skip locking, then again inside so
            // only one thread runs the init.
            if (!_jspx_inited)
            {
                synchronized (this)
                {
                    if (!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The empty string means no error page, true asks for a session, and the
            // 8192-character buffer with auto-flush keeps early output unsent, so the out.clear()
            // calls before each forward can discard it.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // The three headers ask browsers and proxies not to cache, so each view reruns the
            // command and shows current file content.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the application's configured
            // charset, while the response is still unsent.
            response.setContentType((new StringBuffer()).append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
            out.write("\n");
            Object bean = null;
            boolean _jspx_newCtx_ecs_authentication_handler_0 = false;
            AustinContext ctx = null;
            // Locking the session keeps two parallel requests of one user from each creating and
            // storing their own context bean.
            synchronized (session)
            {
                ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null)
                {
                    _jspx_newCtx_ecs_authentication_handler_0 = true;
                    try
                    {
                        ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            FuzaoRequest rc = new FuzaoRequest(request);
            // When trigo_login is present, the context is first filled from the request, so that
            // login data sent with this request can already make the validity check below pass.
            String trigoLogin = StringUtils.checkString(rc.getParameter("trigo_login"), null);
            if (null != trigoLogin)
                ctx.initializeContextFromRequest(rc);
            if (!(((common.security.interfaces.ISecurityAuthenticationHandler) (ctx.getSecurityContext())).isValid()))
            {
                String returnUrl = null;
                String loginUrl = null;
                // Only for the secure invoker page or a trigo_login request is the current URL
                // kept for the return after login; for example
                // /administration/proc_tail.jsp?filename=a gives returnUrl
                // /administration/proc_tail.jsp?filename=a, while any other request stores null.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
                {
                    returnUrl = (new StringBuffer()).append(rc.getRequestURI()).append("?").append(rc.getQueryString()).toString();
                }
                ctx.getGUIContext().setJSPForwardURL(returnUrl);
                loginUrl = (new StringBuffer()).append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString();
                out.write("\n");
                // Discards buffered output so the forward to the login page can still happen; the
                // page body and its finally block in the else branch are then skipped.
                out.clear();
                pageContext.forward((new StringBuffer()).append(loginUrl).append("").toString());
            } else
            {
                try
                {
                    // Registers the thread and starts a timer labelled "Page::" plus the page URL;
                    // the finally block below ends the timer with the same label and unregisters
                    // the thread.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin((new StringBuffer()).append("Page::").append(ctx.getPageURL(subMenu)).toString());
                    // True when the user lacks the view right for this page id, except on the
                    // listed pages that need no check.
                    boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId((new StringBuffer()).append(ctx.getPageId(subMenu)).append("__view").toString())) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                    // True when the page is flagged for that user type only and the current user
                    // is not one.
                    boolean austinOnlyPage = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                    // indexOf is 0 only for ids that begin with HELP_, so help pages are never
                    // blocked; an id such as ADMIN_HELP_X still is.
                    if ((noAccess || austinOnlyPage) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    {
                        // The return still runs the finally block below, so timing, commit and
                        // thread unregistering happen for a refused request as well.
                        ctx.setValid(false);
                        out.clear();
                        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE));
                        return;
                    }
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    ctx.getCompanyId();
                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n<!--i18n_begin by devuser, 2004-07-17 -->\n");
                    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n<script src=\"/js/tools.js\"></script>\n\n<html>\n<body>\n<pre>\n\n");

                    // With Const.TOP of /opt/app and / as separator, the required prefix is
                    // /opt/app/logs; the branch below avoids a doubled separator when TOP already
                    // ends in one.
                    String tempAuthString = Const.TOP;
                    String fileToTail = rc.getParameter("filename");
                    // only files below the logs directory and without ".." in the path are shown
                    boolean subPath = (-1 == fileToTail.indexOf(".."));
                    boolean filePath = fileToTail.startsWith((new StringBuffer()).append(tempAuthString).append(File.separator).append("logs").toString());
                    if (tempAuthString.endsWith(File.separator))
                        filePath = fileToTail.startsWith((new StringBuffer()).append(tempAuthString).append("logs").toString());
                    String numOfLines = rc.getParameter("num_lines");
                    String entireFile = rc.getParameter("entire_file");
                    File checkFile = new File(fileToTail);
                    try
                    {
                        // Checks run in this order and only the first failing one prints its
                        // message, so a file that does not exist reports that even when it also
                        // lies outside the logs directory.
                        if (!checkFile.exists())
                            out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_DOES_NOT_EXIST, new Object[] {
                                fileToTail
                            }).toString()));
                        else if (!checkFile.isFile())
                            out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_LOCATION_SPECIFIED_NOT_FILE, new Object[] {
                                fileToTail
                            }).toString()));
                        else if (!checkFile.canRead())
                            out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_APPLICATION_CANNOT_READ_FILE, new Object[] {
                                fileToTail
                            }).toString()));
                        else if (!filePath)
                            out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_LOG_FILE_NOT_IN_LOGS_DIRECTORY, new Object[] {
                                fileToTail
                            }).toString()));
                        else if (!subPath)
                            out.println(common.jspTools.UtilBean.showResult(ctx, ctx.getMessage(ResourceList.FILE_INFO_NOT_ALLOWING_IN_FILE_PATH, new Object[] {
                                fileToTail
                            }).toString()));
                        else
                        {
                            // each request value is passed as one single argument
                            String[] cmdArgs;
                            // Only the exact value "false" selects tail; any other value, or a
                            // missing entire_file parameter, prints the whole file with cat.
                            if ("false".equals(entireFile))
                            {
                                // num_lines " 50 " trims to 50 and gives the arguments tail -50
                                // path; a negative, missing or non-numeric value ends in the
                                // general error message of the catch below.
                                int lineCount = Integer.parseInt(numOfLines.trim());
                                if (lineCount < 0)
                                    throw new NumberFormatException(numOfLines);
                                cmdArgs = new String[] {"tail", "-" + lineCount, checkFile.getAbsolutePath()};
                            } else
                            {
                                out.println(ctx.getMessage(ResourceList.FILE_INFO_TAILING_ENTIRE_FILE).toString());
                                cmdArgs = new String[] {"cat", checkFile.getAbsolutePath()};
                            }
                            Runtime cmdRuntime = Runtime.getRuntime();
                            // The array form starts the program directly without a shell, so the
                            // path stays a single argument even if it contains spaces.
                            Process cmdProcess = cmdRuntime.exec(cmdArgs);
                            DataInputStream cmdOutput = new DataInputStream(cmdProcess.getInputStream());
                            String cmdLine;
                            // Each output line has its less-than signs handled by getRidOfLessThan
                            // before it goes into the pre block, so log text is not read as
                            // markup.
                            while ((cmdLine = cmdOutput.readLine()) != null)
                                out.println(StringUtils.getRidOfLessThan(cmdLine));
                        }
                    }
                    catch (Exception exc)
                    {
                        // Any failure while checking the file or running the command replaces its
                        // output with a general error message, and the page still closes the pre
                        // and body tags.
                        out.println(common.jspTools.UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()));
                    }
                    out.write("\n\n</pre>\n\n</body>\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n");
                    out.write("\n");
                }
                catch (Throwable t)
                {
                    // By default the error output is a script that moves the top window to the
                    // static error page; a stack trace replaces it only when exception_visible is
                    // "true" and ctx.isAustin() holds.
                    String errorHtml = (new StringBuffer()).append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
                    try
                    {
                        // AustinException instances are not logged here; every other throwable is
                        // logged with its trace.
                        if (!(t instanceof AustinException))
                            Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                        {
                            java.io.CharArrayWriter cawriter = new java.io.CharArrayWriter(1000);
                            PrintWriter traceWriter = new PrintWriter(cawriter);
                            t.printStackTrace(traceWriter);
                            errorHtml = common.jspTools.UtilBean.showError(ctx, cawriter.toString());
                            traceWriter.close();
                        }
                    }
                    catch (Throwable ignored)
                    {
                    }
                    finally
                    {
                        // In finally, so the error HTML is written even if logging or building the
                        // trace throws, since the catch above discards that failure.
                        out.println(errorHtml);
                    }
                }
                finally
                {
                    try
                    {
                        // Cleans up, ends the timer, opens a transaction, dumps the performance
                        // log and commits, in that order; any failure rolls back and is logged,
                        // and cleanUp runs once more whatever happens.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end((new StringBuffer()).append("Page::").append(ctx.getPageURL(subMenu)).toString());
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch (Throwable th)
                    {
                        ctx.getDBContext().rollback();
                        th.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", th);
                    }
                    finally
                    {
                        ctx.getDBContext().cleanUp();
                    }
                    FuzaoThread.unregisterThread();
                }
                // A forward URL stored in the GUI context wins over the rest of the page and is
                // used once, since it is reset to null before forwarding.
                if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
                {
                    StringBuffer jspUrl = new StringBuffer("");
                    java.util.HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
                    if (null != paramMap && paramMap.size() > 0)
                    {
                        int loopCount = 0;
                        Map.Entry pair;
                        for (Iterator it = paramMap.entrySet().iterator(); it.hasNext(); loopCount++)
                        {
                            pair = (Map.Entry)it.next();
                            String key = (String)pair.getKey();
                            String value = (String)pair.getValue();
                            // The first pair starts the query with ? and later pairs use &, so
                            // {a=1, b=2} gives ?a=1&b=2, in the map's iteration order.
                            if (loopCount == 0)
                                jspUrl.append((new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString());
                            else
                                jspUrl.append((new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString());
                        }

                    }
                    // The query text is turned into UTF-8 bytes and each byte becomes one
                    // ISO8859-1 character, so a character stored as two UTF-8 bytes becomes two
                    // characters in the URL.
                    String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(jspUrl.toString().getBytes("UTF-8"), "ISO8859-1");
                    ctx.getGUIContext().setJSPForwardURL(null);
                    out.clear();
                    pageContext.forward((new StringBuffer()).append(forwardURL).append("").toString());
                    return;
                }
                out.write("\n");
                out.write("\n");
                out.write("\n</html>\n");
            }
        }
        catch (Throwable t)
        {
            // Clears any buffered page output before the container's page exception handling takes
            // over.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Releases any tag handlers left on the stack, then hands the page context back to the
            // factory that created it.
            for (; !_jspx_iterationStack.empty(); ((javax.servlet.jsp.tagext.Tag)_jspx_iterationStack.pop()).release());
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

}
