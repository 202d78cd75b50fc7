/*
 * Renders a preview of one actionable alert entry as an HTML page. It gets or creates a
 * session-scoped context bean, sends users who are not logged in to the login page and users
 * without view access to the no-privilege page. It then loads the actionable and its linked queued
 * message, fetches a renderer script from the document store and runs it with those values, so the
 * script's output becomes the page body. Failures while rendering are printed inline, and other
 * failures become an error redirect or stack trace. Once past the login check, the database
 * context is committed or rolled back before any pending forward URL is followed.
 */
package alerts;

import com.ibm.ccd.connectivity.common.Message;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptContextEnum;
import common.gendb.GenEvtActActionables;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenQueMsgMessage;
import common.gendb.GenQueMsgMessageTable;
import common.interpreter.engine.Script;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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

public class actionable_entry_preview extends HttpJspBase {
    /**
     * Empty hook, run once per instance through the double-checked block in _jspService.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Page constant used for the view-access check, the page id, the perf-log label and the thread
     * registration.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ACTIONABLE_ENTRY_PREVIEW;

    private static boolean _jspx_inited = false;

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;

        JspWriter out = null;

        // Tag handlers pushed on this stack are released in the outer finally block, even when the
        // page fails.
        Stack stack = new Stack();

        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are: no error page URL, a session is needed, an 8192-byte buffer and
            // autoflush. Buffering is what lets the later out.clear() calls drop written text
            // before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n"
                    + "-- Example Vendor Confidential\n"
                    + "-- OCO Source Materials\n"
                    + "-- 5724-I68.\n"
                    + "-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n"
                    + "-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
                    + "-- restricted by GSA ADP Schedule Contract with Example Vendor.\n"
                    + "--> \n\n");

            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");

            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');

            // Headers can still be set after the writes above only because that output is held in
            // the page buffer and the response is not yet committed.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");

            out.write("\n\n");
            // Overrides the ISO-8859-1 content type set earlier with the configured charset.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            out.write('\n');

            // if the class is not already instantiated, instantiate it
            common.context.AustinContext ctx = null;
            // Locking the session keeps two concurrent requests in one session from each creating
            // and storing their own context.
            synchronized (session) {
                // session scope
                ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);

                if (ctx == null) {
                    try {
                        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");

                    } catch (ClassNotFoundException exc) {
                        // Rethrown as java.lang.InstantiationException, which reaches the
                        // outermost catch and handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);

                }
            }

            out.write('\n');

            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            String trigo_logon = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

            // A non-null trigo_login value makes the context reload its state from this request.
            if (null != trigo_logon) {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }

            if (!ctx.getSecurityContext().isValid()) {
                String param = null;
                // The current URL is saved so the user can come back after logging in. For
                // example, /p.jsp with query actionable_id=5&trigo_login=x saves
                // "/p.jsp?actionable_id=5&trigo_login=x". Otherwise null is stored, clearing any
                // earlier forward.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_logon) {
                    param = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
                }
                ctx.getGUIContext().setJSPForwardURL(param);

                out.write('\n');
                // Buffered text must be discarded or the forward cannot take place. Returning here
                // skips the commit block below, which belongs to the inner try.
                out.clear();
                pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            try {
                // Paired with FuzaoThread.unregisterThread after the commit block.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // noaccess holds only when this page is none of the exempt pages and the user
                // lacks the "<pageId>__view" action. notaustin holds when the page is flagged for
                // Austin only and the context is not Austin.
                boolean noaccess, notaustin;

                // check security access & company flags
                noaccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                        && !(ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
                        && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                        && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                        && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                        && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
                notaustin = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());

                if (noaccess || notaustin) {
                    // help pages stay reachable; every other page is invalidated and forwards to the no-privilege page
                    if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                        ctx.setValid(false);
                        out.clear();
                        pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
                        return;
                    }
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                ctx.getCompanyId();

                out.write("\n\n");
                out.write('\n');

                out.write("\n\n");
                out.write("\n\n");


                // Missing or unusable parameters fall back to -1.
                int actionable_id = StringUtils.checkInt(fuzaoRequest.getParameter("actionable_id"), -1);
                int company = ctx.getCompanyId();
                String script_loc = DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str + "uccNetActionableRenderer";
                //Get script
                GenEvtActActionables act = null;
                GenQueMsgMessage msg = null;
                try {
                    // If no actionable is returned, act.getDescSubId throws and the catch below
                    // prints the error inline.
                    act = GenEvtActActionablesTable.getById(ctx, company, actionable_id);
                    // The actionable's desc sub id is the id of the queued message it refers to.
                    msg = GenQueMsgMessageTable.getByCompanyAndId(ctx, company, act.getDescSubId());

                    // Get document from DocStore
                    IDoc doc = ctx.getDocStoreMgr().get(script_loc);

                    // With no stored script, nothing is rendered and no error is shown.
                    if (null != doc) {
                        // Check if JSP Like
                        Object jspparameter = doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(ctx));

                        // Only the exact string "true" enables JSP-like compilation; null or any
                        // other value gives false.
                        boolean jsplike = "true".equals(jspparameter);

                        // Compile script
                        Script script;
                        script = Script.getScript(ctx, doc.getContentReader(), jsplike);

                        // A null compile result skips rendering silently.
                        if (null != script) {

                            // Script context object.
                            HashMap hm = new HashMap();

                            hm.put(ScriptContextEnum.CTX_ENUM.db, ctx);
                            // Errors and warnings both go to the same system error writer.
                            hm.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
                            hm.put(ScriptContextEnum.WRN_ENUM.db, Const.SYSTEM_ERR_PW);
                            hm.put("actionableType", act.getEventGroupName());
                            hm.put("actionableTopic", act.getEventName());
                            hm.put("comment", act.getText());

                            hm.put(ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, new Message(ctx, msg));

                            // Out
                            PrintWriter writer = new PrintWriter(out, true);

                            // The script prints through this writer into the page buffer, so its
                            // output appears between the surrounding static text. With autoflush,
                            // each println also flushes out.
                            hm.put(ScriptContextEnum.OUT_ENUM.db, writer);

                            // Run the script, writing its output to the page
                            script.run(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ENTRY_PREVIEW_SCRIPT).toString(), hm);
                        }
                    }
                } catch (Exception ex) {
                    // Rendering failures are caught here, so the rest of the page and the commit
                    // block still run. The localized message and exception are shown in place of
                    // the preview.
                    out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_RENDERING_PREVIEW).toString(), ex));
                }
                out.write("\n\n");
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
            } catch (Throwable exc) {
                // By default the page emits script that moves the top window to the static error
                // page.
                String error = "<script language=\"JavaScript\">" + "\n" + "top.document.location.href = \"" + common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" + "</script>" + "\n";

                try {
                    // Only throwables that are not AustinException are logged here.
                    if (!(exc instanceof common.error.AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
                    }

                    // The stack trace replaces the redirect only when configuration
                    // "exception_visible" is "true" and the context is Austin.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);

                        exc.printStackTrace(pw);

                        error = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                } catch (Throwable x) {
                } finally {
                    // Runs even if building the stack-trace text failed, so the default redirect
                    // script is printed in that case.
                    out.println(error);
                }
            } finally {
                try {
                    // be sure to commit the transaction
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    // useTransaction comes after the first cleanUp and before dump, so dump runs
                    // inside the transaction that commit ends or rollback discards.
                    ctx.getDBContext().useTransaction();

                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable exc) {
                    ctx.getDBContext().rollback();
                    exc.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
                } finally {
                    // Runs after either commit or rollback, leaving the DB context clean for the
                    // session's next request.
                    ctx.getDBContext().cleanUp();
                }

                FuzaoThread.unregisterThread();
            }

            // forward to a pending JSP forward URL, appending its parameters
            if (null != ctx && null != ctx.getGUIContext()) {
                // A forward URL may have been set on the GUI context during this request. It is
                // followed only after the transaction has been committed.
                if (ctx.getGUIContext().isJSPForwardSet()) {
                    StringBuffer sb = new StringBuffer("");
                    HashMap params = ctx.getGUIContext().getJSPForwardParams();

                    if (null != params && params.size() > 0) {
                        int i = 0;

                        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();

                            // The first parameter gets "?" and later ones "&". For example, {a=1,
                            // b=2} gives "?a=1&b=2", in HashMap iteration order.
                            if (i == 0) {
                                sb.append("?" + key + "=" + value + "");
                            } else {
                                sb.append("&" + key + "=" + value + "");
                            }
                            i++;
                        }
                    }
                    // The query text's UTF-8 bytes are read back as ISO-8859-1 characters. For
                    // example, "é" (two bytes) becomes two characters, one per byte.
                    String newURL = ctx.getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");

                    // Cleared before forwarding so the same forward is not taken again on a later
                    // request in this session.
                    ctx.getGUIContext().setJSPForwardURL(null);

                    out.clear();
                    pageContext.forward(newURL);
                    return;
                }
            }

            out.write('\n');
            out.write('\n');
            out.write('\n');

        } catch (Throwable t) {
            // Drops partial page output so the error page handling starts from an empty buffer.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            // pops from stack all still existing tags, and calls tags release() for all of them
            while (!stack.empty())
                ((Tag) stack.pop()).release();
            // Returns the page context to the factory. This is skipped only if the factory was
            // never obtained.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
