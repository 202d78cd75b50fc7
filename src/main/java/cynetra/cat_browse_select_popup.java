/*
 * Renders a popup page in which the user browses one catalog, named by the ctgName request
 * parameter, and picks an item. The selected item's key goes back to the window that opened the
 * dialog. The session-scoped context is fetched or created first, then used for the login check,
 * page access checks and performance logging. After that, the page writes HTML and script that
 * build a client-side catalog explorer. Errors become a redirect script or a stack-trace view. The
 * finally blocks then commit or roll back the database context, unregister the thread, and may
 * forward to a URL queued in the GUI context.
 */
package cynetra;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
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

public class cat_browse_select_popup extends HttpJspBase
{

    /**
     * Page constant that identifies this page for URL lookup, page id, access checks and the
     * current sub menu; the special-page comparisons at the login and access checks test this
     * value.
     */
    static int subMenu= ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP;

    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack _jspx_cleanupTags = new Stack();

        try {
            // Double-checked flag so _jspx_init runs once per class rather than on every request.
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
            // Obtains a session-backed page context with an 8192-character buffer and autoflush;
            // buffering is what lets the later out.clear() calls discard already written text
            // before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- Examplecorp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplecorp 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplecorp.\n--> \n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");

        // These three headers ask the browser and proxies not to cache the popup, so each open
        // fetches fresh data.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

     
out.write("\n\n");
out.write("\n\n");
// Replaces the ISO-8859-1 content type set earlier; this works because nothing has been flushed
// from the buffer yet.
response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
out.write("\n");
AustinContext ctx = null;
boolean _ctx_bean_created = false; 
// Locks the session so that two concurrent requests in the same session cannot each create and
// store a separate context.
synchronized (session) {
     ctx = (common.context.AustinContext)pageContext.getAttribute("ctx" , PageContext.SESSION_SCOPE);
    if(ctx == null){ 
        _ctx_bean_created = true;
        try {
            ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        }
        catch (Exception  exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }  
}
out.write("\n");
FuzaoRequest req = new FuzaoRequest(request);
            String _trigoLogin = StringUtils.checkString(req.getParameter("trigo_login"), null);
            // A request carrying trigo_login loads login data into the context before validity is
            // checked, so such a request can authenticate on the spot.
            if ( null != _trigoLogin )
                {
                 ctx.initializeContextFromRequest(req);
    }

            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
                
                String _urlForward = null;
                // The return URL is kept only for the secure-invoker page or a trigo_login
                // request; it is the URI plus "?" plus the query, e.g. "/p.jsp?a=1". Otherwise
                // null is stored.
                if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != _trigoLogin )
                    {
                     _urlForward = new StringBuffer().append(req.getRequestURI()).append("?").append(req.getQueryString()).toString();
    }
 
         
                ctx.getGUIContext().setJSPForwardURL(_urlForward);
                 
out.write("\n");
// Discards buffered output before forwarding to the login page; the return skips page rendering,
// while the outer finally still releases the page context.
out.clear();
pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());
                    return;

            }
            
            
            try {
            

        // Thread registration here is paired with the unregister call after the inner finally, and
        // the "Page::<url>" timer begun here is ended with the same label in that finally.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin(new StringBuffer().append("Page::").append(ctx.getPageURL( subMenu )).toString());
          // Access is denied unless the page is one of the exempt constants or the user holds the
          // action named "<pageId>__view"; for page id "X" the checked action is "X__view".
          boolean _invalidAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(new StringBuffer().append(ctx.getPageId(subMenu)).append("__view").toString())) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
          boolean _invalidAustin = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
          // indexOf(...) != 0 means the id does not start with "HELP_", so help pages are never
          // marked invalid even without access.
          if ((_invalidAccess || _invalidAustin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

            ctx.getCompanyId();
        
out.write("\n\n");
out.write("\n");
out.write("\n");
 
out.write("\n<!--i18n_begin by devuser, 2004-07-17 -->\n\n<script src=\"/js/includefiles/js/ccdTree_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/utils_js_include.jsp\" ></script>\n<script src=\"/js/includefiles/js/tools_js_include.jsp\" ></script>\n<script src=\"/js/includefiles/js/catalogExplorer_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/js/catalogExplorerNode_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/js/HierarchyListView_js_include.jsp\"></script>\n\n<!--i18n_end -->\n\n");
// Raw parameter; it is escaped separately for its two outputs, HTML text in the title and a
// JavaScript string in setCtg.
String ctgName=req.getParameter("ctgName");
out.write("\n<html>\n  <title>");
out.print(escapeHtml(ctx.getMessage(ResourceList.CATEGORY_INFO_ITEM_PICKER,new Object[]{ctgName}).toString()));
// setCtg builds a new explorer only when none exists or the catalog name differs. Its select
// handler passes the item key to onItemSelected on window.dialogArguments, the object given by the
// dialog's opener, and then closes the popup.
out.write("</title>\n  <head>\n    <link rel=\"stylesheet\" href=\"/css/pa_prof.css\" type=\"text/css\" />\n    <link type=\"text/css\" rel=\"StyleSheet\" href=\"/js/modules/hierarchy-list-view.css\" />\n    <link rel=\"stylesheet\" href=\"/js/catalogExplorer.css\" type=\"text/css\" />\n    <style>\n      #explorer\n      {\n          background-color: #ffffff;\n      }\n\n      body\n      {\n          margin: 5px;\n      }\n    </style>\n\n  </head>\n  <body>\n    <script language=\"JavaScript\" src=\"/js/tools.js\"></script>\n    <script language=\"JavaScript\" src=\"/js/ccdTree.js\"></script>\n    <script language=\"JavaScript\" src=\"/js/modules/utils.js\"></script>\n    <script language=\"JavaScript\" src=\"/js/modules/Module.js\"></script>\n    <script language=\"JavaScript\" src=\"/js/modules/HierarchyListView.js\"></script>\n    <script language=\"JavaScript\" src=\"/js/catalogExplorer.jsp\"></script>\n    <script language=\"JavaScript\" src=\"/ie/showModelessDialog.js\"></script>\n    <script language=\"JavaScript\" src=\"/js/catalogExplorerNode.jsp\"></script>\n\n\n    <div id=\"explorer\">\n    </div>\n\n\n\n<script>\nvar ctgExplorer;\nvar interface = window.dialogArguments;\n\nfunction setCtg(ctgName)\n{\n    if (!ctgExplorer || (ctgExplorer.ctgName != ctgName))\n    {\n        ctgExplorer = new CatalogExplorer();\n        ctgExplorer.init(Module.id++, ctgName);\n        var h =  function (explorer, ctgId, itmId, ctrId, verId, catId, pk) { interface.onItemSelected(pk); this.close();};\n        var handlers = new Object();\n        handlers[CatalogExplorer.ACTION_SELECT_ITEM.name] = h;\n        handlers[CatalogExplorer.ACTION_DESTROY.name] =  function () {window.close();};\n        ctgExplorer.setHandlers(handlers);\n        document.getElementById(\"explorer\").innerHTML = ctgExplorer.toString();\n        ctgExplorer.refresh();\n    }\n}\nsetCtg('");
// A null parameter is printed as the four letters null, so the script calls setCtg('null').
out.print(escapeJs(ctgName));
out.write("');\n</script>\n\n</body>\n</html>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
            } catch(Throwable t) {
            
        // Default error output is a script that sends the top window to the static error page; it
        // is used unless the block below replaces it.
        String errMsg = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
        try{
            if (!(t instanceof AustinException)) {
                Logger logger = Logger.getLogger("jsp.footer");
                logger.error("Not an AustinException", t);
            }
            // The stack trace is shown only when the exception_visible setting is exactly "true"
            // and ctx.isAustin() is true.
            boolean _bExceptionVisible = "true".equals(Configuration.getValue("exception_visible",""));
            if(_bExceptionVisible && ctx.isAustin()) {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace(pw);
                String errStr = cw.toString();
                errMsg = UtilBean.showError(ctx, errStr);
                pw.close();
            }
        }
        catch(Throwable inner){}
        finally{
           out.println(errMsg);
        }

            } finally {
            
            
        try {

            // Order matters: clean up, stop the page timer, open a transaction, write the
            // performance dump, then commit; any failure rolls back instead.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }

        catch (Throwable ex) {
            ctx.getDBContext().rollback();
            ex.printStackTrace();
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", ex);
        }
        finally {
            // Runs after both commit and rollback, so the database context is cleaned up whichever
            // path was taken.
            ctx.getDBContext().cleanUp();
        }
        // unregister the thread
        FuzaoThread.unregisterThread();
        
            }
        
// Runs after rendering, so a forward URL that page code queued in the GUI context takes effect
// here.
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer _query = new StringBuffer("");
            
                
                HashMap _params = ctx.getGUIContext().getJSPForwardParams();
                if ( null != _params && _params.size() > 0)
                {
                    Set params = _params.entrySet(); 
                    String _key ="", _value = "";
                    
                    Iterator iter = params.iterator();
                    Map.Entry entry;
                    int count = 0;
                    while(iter.hasNext())
                    {
                        entry = (Map.Entry) iter.next();
                        _key = (String) entry.getKey();
                        _value = (String) entry.getValue();
                        // The first pair gets "?" and the rest "&", e.g. {a=1, b=2} gives
                        // "?a=1&b=2"; the pair order follows HashMap iteration, which is not
                        // fixed.
                        if (count == 0)
                        {
                            _query.append(new StringBuffer().append("?").append(_key).append("=").append(_value).append("").toString());
                        }
                        else
                        {
                            _query.append(new StringBuffer().append("&").append(_key).append("=").append(_value).append("").toString());
                        }
                        count++;
                    }
                    
                    
                }
                 
                 
                // The query's UTF-8 bytes are reread as ISO-8859-1 characters, one character per
                // byte, so "é" becomes the two characters "Ã©" before the forward.
                String _forward = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(_query.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
                // Clears the queued URL so a later request in the same session does not forward
                // again.
                ctx.getGUIContext().setJSPForwardURL(null);
                 
out.clear();
pageContext.forward(_forward);
              return;
            }
out.write("\n");
out.write("\n");
out.write("\n\n\n");
            } catch (Throwable t) {
                // Drops partial output, when there is a buffer, before the container's error
                // handling runs.
                if (out != null && out.getBufferSize() != 0) out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);

            } finally {
                while (!_jspx_cleanupTags.empty()) {
                    ((Tag) _jspx_cleanupTags.pop()).release();
                }
                // Returns the page context to the factory on every path, including the early
                // returns after forwards.
                if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
            }
	}

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value)
    {
        // A null value is returned as the text null, which the caller embeds inside quotes.
        if (value == null) return "null";
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Escapes a value for use as HTML text.
    private static String escapeHtml(String value)
    {
        // A null value is rendered as the literal text null rather than an empty title.
        if (value == null) return "null";
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                // Each of the five characters maps to its entity, e.g. "<a & 'b'>" becomes "&lt;a
                // &amp; &#39;b&#39;&gt;".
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
}
