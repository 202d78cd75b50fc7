/*
 * Serves a page that lists the visible selections of the user's effective company as an HTML table
 * and hands it, as a JavaScript string, to the parent frame's
 * SelectionsModule.instance.setContent. Each request takes or creates the session's AustinContext,
 * forwards to the login page when the security context is invalid, checks page access, then
 * renders the rows, showing only those the user may view and list. Errors become a script that
 * redirects the top window to a static error page, or a stack-trace view when configured. A
 * finally block closes the performance log and database work, after which any pending forward URL
 * stored in the GUI context is consumed and followed.
 */
package utils;

import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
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

public class selectionServer extends HttpJspBase
  {


    /**
     * Page key passed to the context for the page URL, page id, access checks, performance log
     * label and current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECTION_SERVER;

    /**
     * Replaces the five HTML-special characters with entities and copies others unchanged; null
     * returns null. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The 16 extra
     * capacity is slack for entity growth.
     */
    private static String escapeHtml(String s) {
        if (s == null) return s;
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
     * JavaScript-escapes first, then HTML-escapes, because the value sits in a JS string inside a
     * double-quoted HTML attribute: the browser decodes the entities before the script parser sees
     * the JS escapes.
     */
    private static String escapeForJSAttribute(String s) {
        if (s == null) return s;
        return escapeHtml(StringUtils.escapeForJS(s));
    }



    /**
     * Returns the table HTML, null when the query gives no rows, or the localized "none available"
     * message if any step throws. Rows the user may not view or list are left out.
     */
    private static String renderSelection(AustinContext ctx) {
        String[][] selections;
        StringBuffer renderedHTML = new StringBuffer(1000);
        try {
            renderedHTML.append("<table border='0' cellspacing='0' cellpadding='0' style='padding-left:3; padding-bottom:1' width='100%'>");

                // The query is scoped to the effective company id from the security context, not
                // to the context's own company id.
                int companyId = ((IUserData) ctx.getSecurityContext()).getEffCmpId();
                // Each row is a string array; the columns read below are 0 catalog id, 1 type, 2
                // name, 3 selection id, 5, 7 and 8, the last being the id used for the permission
                // checks.
                selections = QueryExec.getSelectionsFullInfoByCompanyHiddenOrderByName(ctx, companyId, SelectionTypeEnum.VISIBLESELECTION_ENUM.db);

            if((selections == null) || (selections.length == 0)){
                return null;
            }

            // Result is not used here
            ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP__view);
            for(int i=0;i<selections.length;i++) {

                String selectionName = selections[i][2];
                String selectionId = selections[i][3];
                String selectionDesc = selections[i][4];

                String catalogId = selections[i][0];
                String xsoId = selections[i][7];
                String type = selections[i][1];
                // A non-numeric id or a missing catalog throws here, and the catch below then
                // discards the whole table, not just this row.
                int catId = Integer.parseInt(catalogId);

                int e_selection_id = Integer.parseInt(selections[i][8]);
                IContainer cat = (IContainer) ctx.getCatalogMgr().getCatalogById(catId);
                // The catalog's object group id is what catalog-level item-view permission is
                // checked against.
                int catalogViewId = cat.getObjectGroupId();

                // Either catalog item-view on the catalog's group or member item-view on the
                // selection is enough to keep the row.
                if((!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items,catalogViewId))&&
                    (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.SelectionMembers__view_items, e_selection_id)))
                    continue;

                // The selection must also be listable, whatever the view rights.
                if(!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Selection__list, e_selection_id))
                    continue;

                // String concatenation yields "true" or "false", which lands unquoted as
                // JavaScript boolean arguments of the Selection constructor.
                String deleteAllAccess = "" + (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Selection__delete, e_selection_id));
                String manageSelectionsAccess = "" + (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Selection__edit_rule, e_selection_id));

                // Stripes come from the query index, not the count of shown rows, so if row 1 is
                // skipped, rows 0 and 2 both get ffffff.
                renderedHTML.append("<tr bgcolor="+ (i%2==0?"ffffff":"f8f8f8") + " style='cursor:hand'>");

                renderedHTML.append("<a href='' class=popupMenu ");
                // Left click previews the selection by id; the try/catch returns false either way
                // so the empty href is never followed.
                renderedHTML.append("  onclick=\"try{SelectionsModule.instance.preview(" + selectionId + "); return false;} catch(e){return false;}\" ");
                // The arguments follow Selection(sid, ctgid, ctrid, verid, name, type, canedit, candelete) of
                // selectionsModule.jsp; the type is passed as a quoted string.
                renderedHTML.append("  oncontextmenu=\"showSelectionContextMenu(new Selection(" + selectionId + ", " + catalogId + ",  " + xsoId + ",  "+ selections[i][5]+", '"+escapeForJSAttribute(selectionName)+"',  '"+ type+"',  " + manageSelectionsAccess + ", " + deleteAllAccess + ")); return false \" ");
                renderedHTML.append(" onclick='return false;' ><td nowrap onMouseOver=oncontextmenu=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
                // The name is HTML-escaped here because it is element text, not inside a script.
                renderedHTML.append(escapeHtml(selectionName));
                renderedHTML.append("</td></a></tr>");
            }
            renderedHTML.append("</table>");
        } catch (Exception e) {
            // Any exception during query, parsing, lookup or access checks replaces all partial
            // output with this message.
            return ctx.getMessage(ResourceList.GENERAL_INFO_NONE_AVAILABLE).toString();
        }

        return renderedHTML.toString();
    }
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
      throws JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
    {

      JspFactory _jspxFactory = null;
      javax.servlet.jsp.PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;
      Object page = this;
      JspWriter _jspx_out = null;

      Stack tags = new java.util.Stack();
      try {
        // The flag is checked again inside the lock so that only one thread runs _jspx_init.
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
        // Page context with a session, an 8192-character buffer and auto-flush.
        pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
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
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
// No-cache headers make each load query the selections again.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
        // Replaces the ISO-8859-1 content type set above with the configured charset.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

AustinContext ctx = null;
// Locking the session keeps two concurrent requests of one session from each creating and storing
// their own context.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
        try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}



out.write("\n");


// A trigo_login parameter makes the context initialize itself from the request before the validity
// check.
FuzaoRequest uriRequest = new FuzaoRequest(request);
String trigo_login = StringUtils.checkString(uriRequest.getParameter("trigo_login"), null);
if(null != trigo_login){
   ctx.initializeContextFromRequest(uriRequest);
}

// For an invalid login, the return URL is kept only for the secure-invoker page or a trigo_login
// request; otherwise null is stored, clearing any earlier forward URL.
if ((!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()))
{
    String loginUrl = null;
    // Save the original incoming request (if we had one) so we can continue with it after login
    if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) ||  (null != trigo_login)) loginUrl = new StringBuffer().append(uriRequest.getRequestURI()).append("?").append(uriRequest.getQueryString()).toString();
    ctx.getGUIContext().setJSPForwardURL(loginUrl);

out.write("\n");
// Buffered output must be discarded before forwarding, or the forward would follow text already
// written.
out.clear();
pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            return;
        }
        try {

            // The thread registration is undone by unregisterThread in the finally block below.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The begin label must match the end label in the finally block so the timing pairs up.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Access is denied only when the page is not one of the exempt pages and the user lacks
        // the action named by the page id plus __view.
        boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
            && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
            && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
            && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
            && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // Pages whose id starts with HELP_ are exempt; otherwise the context is marked invalid,
        // while rendering of this response still continues.
        if ((noAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
        {
            ctx.setValid(false);

        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();


out.write("\n\n");
out.write("\n");
out.write("\n\n");
// The rendered table is placed inside a single-quoted JavaScript literal, so the next line must
// JS-escape it.
out.write("\n\n<html>\n<body>\n<script>\nvar selModule = window.parent.SelectionsModule.instance;\nvar sel_content = '");
out.print( StringUtils.escapeForJS(renderSelection(ctx)));
out.write("';\nselModule.setContent(sel_content);\n</script>\n</body>\n</html>\n\n\n\n");
out.write("\n\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");
} catch (Throwable x) {
        // Default output is a script sending the top window to the static error page; it is
        // replaced by a stack-trace view only when exception_visible is "true" and ctx.isAustin()
        // holds.
        String errorString = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                             "</script>\n";
        try {
            if (!(x instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException",x);
            }

            String errorType = Configuration.getValue("exception_visible", "");
            if ("true".equals(errorType) && ctx.isAustin())
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                x.printStackTrace(pw);
                errorString = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        } catch(Throwable b){
        }
        finally {
            // The inner catch swallows failures of logging or formatting, and this finally prints
            // whichever error string was reached.
            out.println(errorString);
        }
    } finally {
        // Database state is cleaned up, the page timer ended, then a transaction is opened so the
        // performance log can be dumped and committed; any failure rolls back, and cleanup runs
        // again in every case.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();



        } catch(Throwable y){
            ctx.getDBContext().rollback();
            y.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", y);
        } finally {
            ctx.getDBContext().cleanUp();}
        // Pairs with registerJSP above, whether or not the page threw.
        FuzaoThread.unregisterThread();
    }

// A forward URL left in the GUI context is followed once, after the page body and cleanup.
String forward;
if(null != ctx && null != ctx.getGUIContext()){
    if (ctx.getGUIContext().isJSPForwardSet())
    {
        StringBuffer forwardParams = new StringBuffer("");
        HashMap paramsMap = ctx.getGUIContext().getJSPForwardParams();
        int iParam = 0;
        // Parameters are joined in map iteration order without URL encoding; {a=1, b=2} gives
        // ?a=1&b=2.
        if(null != paramsMap && paramsMap.size()>0){
             Set set = paramsMap.entrySet();
             String paramName;
             String paramValue;
             for(Iterator it = set.iterator();it.hasNext();){
                  Map.Entry me = (Map.Entry)it.next();
                  paramName =(String) me.getKey();
                  paramValue = (String) me.getValue();
                  if(iParam==0){
                      forwardParams.append(new StringBuffer().append("?").append(paramName).append("=").append(paramValue).append("").toString());
                  }else{
                      forwardParams.append(new StringBuffer().append("&").append(paramName).append("=").append(paramValue).append("").toString());
                  }
                  iParam++;
             }
        }
        // The parameter string's UTF-8 bytes are read back as ISO8859-1, so each non-ASCII
        // character becomes one character per byte, such as é becoming two.
        forward = ctx.getGUIContext().getJSPForwardURL() + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL keeps the next request from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(forward);
        return;
    }
}


out.write("\n");
out.write("\n");
out.write("\n\n\n");
      } catch (Throwable t) {
          // Falls back to the original writer, clears any buffered output, and lets the
          // container's error-page handling take the throwable.
          out = _jspx_out;
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        while (!tags.empty()) ((Tag)tags.pop()).release();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
