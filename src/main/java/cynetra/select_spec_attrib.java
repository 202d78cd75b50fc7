/*
 * Renders a popup page where a user picks a spec attribute tied to a catalog, then hands the
 * chosen attribute back to the window that opened it. Each request loads or creates a
 * session-scoped context and sends users with an invalid security context to the login page. It
 * then builds catalog, category-tree, attribute-group and attribute select beans from request
 * parameters and session values, and has a SelectBeanManager draw them. A flattened attribute from
 * sel_attr_csa is embedded, escaped, in a script and a hidden field so the commit button can pass
 * it to opener.attrSelectPostRes.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.SpecBean;
import common.context.AustinContext;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectCtgRelatedAttr;
import common.selectBeans.SelectCtgRelatedAttributeGroup;
import common.selectBeans.SelectRelatedCtg;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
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
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class select_spec_attrib extends HttpJspBase {

    /**
     * Identifies this page everywhere the context needs it: page URL for the performance log, page
     * id for the "__view" privilege check, the Austin-only flag, the current sub-menu and the
     * select bean manager.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/select_spec_attrib.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    /**
     * Records that _jspx_init has run. It is checked once without a lock and again inside a lock
     * on this instance, so the init call happens once per class load.
     */
    private static boolean _jspx_inited = false;

    private static String toJsString(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u").append("0000".substring(hex.length())).append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes a value for an HTML attribute, including both quote kinds, so it works inside
     * single- or double-quoted attributes. '&' becomes "&amp;" and '"' becomes "&quot;". A null
     * argument returns null.
     */
    private static String toHtmlAttr(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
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
     * Empty, so the flag guarded in _jspService only records that this hook has been called.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
    }

    /**
     * Handles one request in a fixed order: it gets the page context and writer, loads or creates
     * the session context and checks security, then renders the page. An embedded catch/finally
     * handles page errors and the performance log, and a pending forward is followed afterwards.
     * Anything thrown outside that goes to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.ServletContext application = null;
        javax.servlet.ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        Stack tagStack = new Stack();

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
            // Arguments are no error page, session required, an 8192-byte buffer and autoflush.
            // The later out.clear() calls before each forward only work while output is still in
            // this buffer and the response is uncommitted.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

	out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
	out.write("\n");
	out.write("\n\n");
	out.write("\n");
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
	 	 // These three headers keep browsers and proxies from caching the page, so reopening the
	 	 // popup reflects the current session selections.
	 	 response.setHeader("Pragma","no-cache"); 
	 	 response.setHeader("Expires","-1");  
	 	 response.setHeader("Cache-Control","no-cache");  
	out.write("\n\n");
	out.write("\n\n");
 // Replaces the content type set at the start, so the charset sent is Const.CHARSET_VALUE rather
 // than ISO-8859-1.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
	out.write("\n");
 // Lookup and creation happen under the session lock, so two concurrent requests in one session
 // cannot each create and store their own context. A missing class is rethrown as
 // InstantiationException, which reaches the outer catch and handlePageException.
 AustinContext ctx = null; synchronized (session) { ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if (ctx == null){ try { ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext"); } catch (ClassNotFoundException exc) { throw new InstantiationException(exc.getMessage()); } catch (Exception exc) { throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc); } pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE); }} 
	out.write("\n");
 // A trigo_login parameter re-initializes the context from this request. If security is still
 // invalid, a return URL is kept only for the secure-invoker page or that external login;
 // otherwise the forward URL is set to null. The code then clears output, forwards to the login
 // page and returns before any page content is drawn.
 FuzaoRequest fz_request = new FuzaoRequest(request); String externalUrl = StringUtils.checkString((String)fz_request.getParameter("trigo_login"), null); if (null != externalUrl) { ctx.initializeContextFromRequest(fz_request); } if (!ctx.getSecurityContext().isValid()) { String redirectURL=null; if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != externalUrl) { redirectURL = fz_request.getRequestURI()+ "?" + fz_request.getQueryString(); } ctx.getGUIContext().setJSPForwardURL(redirectURL); 
	out.write("\n");
 // noAccess is true when the user lacks this page's view privilege, except on the listed exempt
 // pages. Either that or an Austin-only page opened outside Austin marks the context invalid, but
 // pages whose id starts with "HELP_" are never invalidated.
 out.clear(); pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;} try{ FuzaoThread.registerJSP(ctx.getPageURL(subMenu));ctx.getPerfLog().reset();ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));/* ----- Check Security for this page --------		*/boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&  subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 				 &&  subMenu != ResourceList.PAGE_OBJ_RENDERER 						 &&  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP 			 &&  subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0){ctx.setValid(false);}ctx.getGUIContext().setCurrentSubMenu(subMenu);long company_id = ctx.getCompanyId();
	out.write("\n\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n<script src=\"/js/includefiles/cynetra/select_spec_attrib_jsp_include.jsp\"></script>\n");
	out.write("\n<!--i18n_begin by devuser, 2004-07-17 -->\n");
	out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n<html>\n<head>\n<title>Trigo</title>\n");
	out.print(UtilBean.getHeadFont());
	out.write("\n<script src=\"/js/tools.js\"></script>\n");
	out.print(ctx.getGUIContext().getLook().getStyleSheet());
	out.write("\n");
	out.print(UtilBean.getAppFont(ctx));
	out.write("\n</head>\n<body bgcolor=\"");
	// The body background colour comes from the user's current look, the same source as the style
	// sheet above.
	out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
	out.write("\">\n\n");
 //===================================================================
 //  Check if the catalog ID was passed as a request parameter
 //===================================================================
 CatalogBean ccdCtgBean = null; String categoryName = null; String sourceCtgObjId = fz_request.getParameter("source_ctg_id"); int ctgId = StringUtils.checkInt(sourceCtgObjId,-1); CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx); ICatalog ctg; if (-1 != ctgId) { ctg = ctx.getCatalogMgr().getCatalogById(ctgId); ctgBean.setBean(ctg); } else { ccdCtgBean = (CatalogBean) ctx.getSessionContext().getFromSession("ctg_bean_for_attrib_selection"); ctg = ctgBean.getBean(); } if (null == ccdCtgBean) { ccdCtgBean = new CatalogBean(ctx, ctg); ctx.getSessionContext().saveIntoSession("ctg_bean_for_attrib_selection", ccdCtgBean); } CategoryTreeBean catTreeBean = SessionBeanBasket.getCatTree(ctx);ISpec spc = SessionBeanBasket.getSpec(ctx,"").getBean();	SpecBean spcBean = null;spcBean = (SpecBean) ctx.getSessionContext().getFromSession("spc_bean_for_attrib_selection");if (null == spcBean) { spcBean = new SpecBean(spc); ctx.getSessionContext().saveIntoSession("spc_bean_for_attrib_selection", spcBean); } Object allCompaniesPrivilege = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__view_items); String selected_csg_type = fz_request.getParameter("select_attribute_group_type"); int selectedAgt = 0; if (null != selected_csg_type) {	ctx.getSessionContext().saveIntoSession("select_attribute_group_type", (selected_csg_type + "")); selectedAgt = StringUtils.checkInt(selected_csg_type, 0);} else {String sAgt = (String) ctx.getSessionContext().getFromSession("select_attribute_group_type");selectedAgt = StringUtils.checkInt(sAgt, 0);} SelectRelatedCtg selCtg = new SelectRelatedCtg(ctx, ctg, ccdCtgBean,allCompaniesPrivilege);Object hierarchyPrivilege = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);SelectCategoryTree selTree = new SelectCategoryTree(ctx, catTreeBean, ccdCtgBean,hierarchyPrivilege);SelectCtgRelatedAttributeGroup ctgRelAttrGrp = new SelectCtgRelatedAttributeGroup(ctx, ccdCtgBean, catTreeBean,spcBean, allCompaniesPrivilege, selectedAgt);SelectCtgRelatedAttr selProductAttr = new SelectCtgRelatedAttr(ctx,ccdCtgBean,catTreeBean,spcBean,allCompaniesPrivilege);ISelectBean[] bean;bean = new ISelectBean[]{selCtg, selTree, ctgRelAttrGrp, selProductAttr};SelectBeanManager sbm = new SelectBeanManager(ctx, fz_request, subMenu,ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_COLLECTION_SELECTION).toString(), "", false, bean);String flattened_csa = fz_request.getParameter("sel_attr_csa");flattened_csa = StringUtils.replaceString(flattened_csa,"@@","||");String attribute_name = "";if (null != flattened_csa && !flattened_csa.equals("")) {CategorySpecAttrib retCSA = CategorySpecAttrib.unflatten
	(flattened_csa);flattened_csa = retCSA.flatten();attribute_name = retCSA.getDisplayAttributeName();} BackLink backLink = new BackLink(fz_request); common.util.ButtonList buttonList = new common.util.ButtonList();
	out.write("\n\n");
	// Draws the four select beans in the order catalog, category tree, attribute group, attribute.
	// When source_ctg_id parses as a number, that catalog is loaded and a new CatalogBean replaces
	// the one under ctg_bean_for_attrib_selection. Otherwise the saved bean is reused, and one is
	// created only if none exists. The spec bean is cached the same way. A
	// select_attribute_group_type parameter is saved to the session; without it the saved value is
	// read back, and 0 is used when it is absent or not numeric.
	out.print(sbm.render(subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_ASSOCIATED_TO_CATALOG).toString(),""));
	out.write("\n\n\n");
	// returnToParent only posts a result while the opener window still exists and is open;
	// otherwise it alerts and leaves the popup open.
	out.write("\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        //alert(CATEGORY_INFO_SOURCE_WINDOW_CLOSED_JS);\n        //i18n_begin\n        alert(SELECT_SPEC_ATTRIB.SOURCE_WINDOW_CLOSED_JS);\n        //i18n_end\n    }\n    else\n    {\n        var f = document.select_attrib_form;\n        var flat_csa = '");
	// flattened_csa is sel_attr_csa with "@@" turned into "||". When it is non-empty it is
	// unflattened and flattened again, and attribute_name gets its display name. Otherwise
	// attribute_name stays "" and an empty attribute is posted.
	out.print(toJsString(flattened_csa));
	out.write("';\n        var csa_name = '");
	out.print(toJsString(attribute_name));
	out.write("';\n        opener.attrSelectPostRes(flat_csa, csa_name);\n    }\n}\n</script>\n\n<form name=\"select_attrib_form\">\n    <input type=\"hidden\" name=\"flattened_csa\" value=\"");
	out.print(toHtmlAttr(flattened_csa));
	out.write("\">\n</form>\n\n<table cellspacing=0 cellpadding=0 border=0>\n<tr valign='top'><td>\n");
	// The commit button calls returnToParent, and returning false stops the surrounding form from
	// submitting.
	out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='returnToParent(); return false;'", true, null));
	out.write("\n</td><td>");
	// Abort leaves closing the popup to the opener's attrSelectCloseWin.
	out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='opener.attrSelectCloseWin(); return false;'", true));
	out.write("\n</td></tr>\n</table>\n\n</body>\n</html>\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n");
	out.write("\n\n");
	// If any step above throws, the handler that follows writes a script sending the top window to
	// the static error page. Errors that are not AustinException are logged under jsp.footer. When
	// exception_visible is "true" and the context is Austin, the stack trace is shown instead. Its
	// finally then cleans the DB context, ends the performance entry and dumps it in its own
	// transaction, rolling back and logging on failure, and unregisters the thread.
	out.write("\n");
 /*---  Catch the exception and write into logfile  --------------------------*/	} 	 catch (Throwable e) { 		 String redirectScript = "<script language=\"JavaScript\">\n"		 +"top.document.location.href = \""+Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n</script>\n";		 try{			if (!(e instanceof common.error.AustinException)) {				Logger log = Logger.getLogger("jsp.footer");				log.error("Not an AustinException",e);			}			if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {				CharArrayWriter cw = new CharArrayWriter(1000);				PrintWriter pw = new PrintWriter(cw);				e.printStackTrace(pw);				redirectScript = UtilBean.showError(ctx,cw.toString() );				pw.close();			}		 	}		 catch(Throwable t){		 } 		 finally{				out.println(redirectScript);		 }	 } finally{ 		try{ 			ctx.getDBContext().cleanUp(); 			ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu)); 						 			/* ------ Dump the page's performance log within its own transaction. */			ctx.getDBContext().useTransaction();			ctx.getPerfLog().dump();						ctx.getDBContext().commit(); 		 } 		 catch (Throwable t){ 			ctx.getDBContext().rollback(); 			t.printStackTrace();			Logger log = Logger.getLogger("jsp.footer");			log.error("Performance: rollback",t);		 } 		 finally{ 		 	ctx.getDBContext().cleanUp(); 		 } 		 FuzaoThread.unregisterThread(); 	 } 	 
	out.write("\n");
 // This runs after the error and performance-log handling, so a forward set during the page is
 // followed either way. Parameters are appended as ?k=v then &k=v, in HashMap order. The UTF-8
 // bytes are then read as ISO-8859-1, so "é" becomes the two characters "Ã©". The stored URL is
 // cleared first so a later request does not forward again.
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) { String redirectURL =  ctx.getGUIContext().getJSPForwardURL(); StringBuffer params = new StringBuffer(""); HashMap paramsMap = ctx.getGUIContext().getJSPForwardParams(); if (null != paramsMap && paramsMap.size() > 0) { int mm=0; Set es = paramsMap.entrySet();for (Iterator it = es.iterator(); it.hasNext();) { Map.Entry entry =(Map.Entry) it.next();String key = (String) entry.getKey();    String value = (String) entry.getValue();  if (mm == 0 ) { params.append("?" + key + "=" + value + ""); } else { params.append("&" + key + "=" + value + ""); } mm++; } } redirectURL = redirectURL + new String(params.toString().getBytes("UTF-8"), "ISO8859-1"); ctx.getGUIContext().setJSPForwardURL(null); out.clear(); pageContext.forward(redirectURL); return; } 
	out.write("\n");
	out.write("\n");
	out.write("\n");

        } catch (Throwable t) {
            // Throws away buffered page output so a partial page does not come before the error
            // output.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                ((PageContext)pageContext).handlePageException(t);
        } finally {
            // Releases any tag handlers still on the stack, even when an error stopped rendering
            // midway.
            while (!tagStack.empty()) {
                ((Tag)tagStack.pop()).release();
            }
            // Gives the page context back to the factory on every path, including after errors.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }

}
