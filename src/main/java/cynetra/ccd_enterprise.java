/*
 * Serves the enterprise start page as a two-frame HTML frameset, after making sure the session has
 * a logged-in, authorized context. _jspService gets or creates the session's AustinContext, sends
 * unauthenticated users to the login page, checks view access for the page identified by the
 * static subMenu, and picks the left navigation URL plus a right-frame URL taken from the user's
 * start-page setting or, failing that, the collaboration console. Once past the login check, a
 * finally block closes out the database context and performance log whatever happens. A forward
 * pending in the GUI context then takes precedence over writing the frameset.
 */
package cynetra;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserSettingMgr;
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

public class ccd_enterprise extends HttpJspBase
{

    public ccd_enterprise()
    {
    }

    /**
     * Does nothing; the guarded block in _jspService calls it at most once per class load, before
     * the first request is served.
     */
    public final void _jspx_init()
        throws JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        Stack _jspx_TagStack = new Stack();
        try {
            // Double-checked flag so concurrent first requests run _jspx_init only once; the flag
            // is static, so it covers every instance of this class.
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
            // No error page URL, a session is required, output is buffered in 8192 characters and
            // auto-flushed, so the response stays uncommitted until the buffer fills, which is
            // what lets the later clear() and forward calls work.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Systems 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Systems.\n--> \n\n");
            out.write("\n");
            out.write("\n<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            HttpServletResponse httpServletResponse = response;
            httpServletResponse.setHeader("Pragma", "no-cache");
            HttpServletResponse httpServletResponse1 = response;
            httpServletResponse1.setHeader("Expires", "-1");
            HttpServletResponse httpServletResponse2 = response;
            httpServletResponse2.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the charset from
            // Const.CHARSET_VALUE, matching the meta tag already written.
            response.setContentType((new StringBuffer()).append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
            out.write("\n");
            AustinContext const_ctx = null;
            int _jspx_synch0_1 = 0;
            // Scope 3 is the session scope of PageContext, so one AustinContext is shared by all
            // requests of a session; locking on the session keeps two concurrent requests from
            // each creating and storing their own bean.
            synchronized (session) {
                const_ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
                if (const_ctx == null) {
                    _jspx_synch0_1 = 1;
                    try
                    {
                        const_ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch(ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch(Exception exc)
                    {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", const_ctx, 3);
                }
            }
            out.write("\n");
            String leftframeurl = "";
            String rightframeurl = "";
            FuzaoRequest fz_req = new FuzaoRequest(request);
            // A present trigo_login parameter means the request carries login data, so the context
            // is re-initialized from it before the validity check.
            String boPrestValue = StringUtils.checkString(fz_req.getParameter("trigo_login"), null);
            if(boPrestValue != null)
                const_ctx.initializeContextFromRequest(fz_req);
            // An invalid security context aborts the page: buffered output is discarded and the
            // request goes to the login page.
            if(!((ISecurityAuthenticationHandler)const_ctx.getSecurityContext()).isValid())
            {
                String jspForwardURL = null;
                // Only for the secure-invoker page or a login request is the current URI plus
                // query string kept as the forward target; otherwise null is passed to
                // setJSPForwardURL.
                if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != boPrestValue)
                    jspForwardURL = (new StringBuffer()).append(((HttpServletRequest)fz_req).getRequestURI()).append("?").append(((HttpServletRequest)fz_req).getQueryString()).toString();
                const_ctx.getGUIContext().setJSPForwardURL(jspForwardURL);
                out.write("\n");
                out.clear();
                pageContext.forward((new StringBuffer()).append(Tools.getURL(const_ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
                return;
            }
            try
            {
                // Registers this page's URL for the current thread and starts a fresh performance
                // timing named "Page::" plus that URL; the matching end and unregister calls are
                // in the finally block below.
                FuzaoThread.registerJSP(const_ctx.getPageURL(subMenu));
                const_ctx.getPerfLog().reset();
                const_ctx.getPerfLog().begin((new StringBuffer()).append("Page::").append(const_ctx.getPageURL(subMenu)).toString());
                // True only when subMenu is none of the listed exempt pages and the security
                // context denies the pageId + "__view" action; for example, a page id of X is
                // checked as "X__view".
                boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)const_ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId((new StringBuffer()).append(const_ctx.getPageId(subMenu)).append("__view").toString())) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                boolean austinOnly = const_ctx.getPageAustinOnlyFlag(subMenu) && !const_ctx.isAustin();
                // Help pages, whose id starts with "HELP_", keep a valid context even without the
                // privilege or the Austin-only right.
                if((noPrivilege || austinOnly) && const_ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                    const_ctx.setValid(false);
                const_ctx.getGUIContext().setCurrentSubMenu(subMenu);
                const_ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n<title>");
                out.print(const_ctx.getMessage(ResourceList.ADMINISTRATION_INFO_WPC_TITLE).toString());
                out.write("</title>\n</head>\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                // The user's start-page setting, read with "DEFAULT_INSTANCE" as the second
                // argument, becomes the right frame; a null or empty result falls back to the
                // collaboration console URL below.
                rightframeurl = StringUtils.checkString(((IUserSettingMgr)const_ctx.getSecurityContext()).getUserSettingValue(((common.enum_.Enum)UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM).db, "DEFAULT_INSTANCE"), "");
                leftframeurl = Tools.getURL(const_ctx, ResourceList.PAGE_OBJ_CTG_LEFT_NAV_PANE);
                if(StringUtils.isEmpty(rightframeurl))
                    rightframeurl = Tools.getURL(const_ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE);
                out.write("\n");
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
            catch(Throwable ex)
            {
                // Default error output is a script that moves the top window to the static error
                // page.
                String exception = (new StringBuffer()).append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(const_ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
                try
                {
                    if(!(ex instanceof AustinException))
                        Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
                    // Only when configuration exception_visible is "true" and the context is
                    // Austin is the stack trace shown instead, rendered through
                    // UtilBean.showError.
                    if("true".equals(Configuration.getValue("exception_visible", "")) && const_ctx.isAustin())
                    {
                        CharArrayWriter charWriter = new CharArrayWriter(1000);
                        PrintWriter writer = new PrintWriter(charWriter);
                        ex.printStackTrace(writer);
                        String st = charWriter.toString();
                        exception = UtilBean.showError(const_ctx, st);
                        writer.close();
                    }
                }
                catch(Throwable throwable) { }
                finally
                {
                    out.println(exception);
                }
            }
            finally
            {
                try
                {
                    // Sequence is cleanup, end timing, start a transaction, dump the performance
                    // log, commit; a failure at any step rolls back and is logged, and cleanUp
                    // runs again in every case.
                    const_ctx.getDBContext().cleanUp();
                    const_ctx.getPerfLog().end((new StringBuffer()).append("Page::").append(const_ctx.getPageURL(subMenu)).toString());
                    const_ctx.getDBContext().useTransaction();
                    const_ctx.getPerfLog().dump();
                    const_ctx.getDBContext().commit();
                }
                catch(Throwable ex)
                {
                    const_ctx.getDBContext().rollback();
                    ex.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", ex);
                }
                finally
                {
                    const_ctx.getDBContext().cleanUp();
                }
                // Pairs with registerJSP above; runs after both normal completion and a caught
                // error.
                FuzaoThread.unregisterThread();
            }
            // A forward URL recorded in the GUI context during the page replaces the frameset: its
            // parameters become a query string and the request is forwarded there.
            if(null != const_ctx && null != const_ctx.getGUIContext() && const_ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer queryStringParams = new StringBuffer("");
                HashMap jspForwardParams = const_ctx.getGUIContext().getJSPForwardParams();
                if(null != jspForwardParams && jspForwardParams.size() > 0)
                {
                    int windex = 0;
                    // The first entry is prefixed with "?" and the rest with "&", so {a=1, b=2}
                    // yields "?a=1&b=2"; the order follows HashMap iteration and is not fixed.
                    for(java.util.Iterator iter = jspForwardParams.entrySet().iterator(); iter.hasNext();)
                    {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        if(windex == 0)
                            queryStringParams.append((new StringBuffer()).append("?").append(key).append("=").append(value).append("").toString());
                        else
                            queryStringParams.append((new StringBuffer()).append("&").append(key).append("=").append(value).append("").toString());
                        windex++;
                    }

                }
                // The query string is encoded to UTF-8 bytes and those bytes are read back as
                // ISO8859-1 characters, so non-ASCII parameter text reaches the forward as one
                // character per UTF-8 byte.
                String forwardString = (new StringBuffer()).append(const_ctx.getGUIContext().getJSPForwardURL()).append(new String(queryStringParams.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
                // Cleared before forwarding so the same target is not forwarded to again on the
                // session's next request.
                const_ctx.getGUIContext().setJSPForwardURL(null);
                out.clear();
                pageContext.forward(forwardString);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n\n<FRAMESET name=\"top_frameset\" framespacing=\"3\" cols=\"230,*\" id=\"topframeset\">\n\t<FRAME name=\"leftframe\" src='");
            // Both URLs are escaped because they sit inside single-quoted src attributes.
            out.print(escapeAttribute(leftframeurl));
            out.write("' application=yes topmargin=\"0\" leftmargin=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" frameborder=\"1\" border=\"0\"></FRAME>\n\t<FRAME name=\"rightframe\" src='");
            out.print(escapeAttribute(rightframeurl));
            out.write("' application=yes topmargin=\"0\" leftmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" border=\"0\" frameborder=\"0\" bordercolor=\"#D4D0C8\"></FRAME>\n\t<NOFRAMES>\n\t    <BODY>\n\t\t\t  <P>This page uses frames, but your browser doesn't support them.</P>\n\t\t</BODY>\n\t</NOFRAMES>\n</FRAMESET>\n");
        }
        catch(Throwable t)
        {
            // Drops any partly written page before the container's exception handling takes over.
            if(out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if(pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Pops and releases every Tag left on the stack, then returns the page context to the
            // factory.
            for(; !_jspx_TagStack.empty(); ((Tag)_jspx_TagStack.pop()).release());
            if(_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

    /**
     * Replaces &, <, >, " and ' with HTML entities and copies everything else unchanged; for
     * example, a&b'c becomes a&amp;b&#39;c. Null input returns null.
     */
    private static String escapeAttribute(String s)
    {
        if(s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Identifies this page in every context lookup: page URL, page id, access check and
     * Austin-only flag.
     */
    static int subMenu = ResourceList.PAGE_OBJ_TRIGO_ENTERPRISE;
    /**
     * The locals of the same names in _jspService shadow these two fields, so the page reads and
     * writes only the locals.
     */
    static String leftframeurl = "";
    static String rightframeurl = "";
    private static boolean _jspx_inited = false;

}
