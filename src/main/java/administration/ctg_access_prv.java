/*
 * Serves a page where an administrator picks a catalog and a role, then edits which general
 * attribute groups that role may view or edit in that catalog. The servlet writes the whole HTML
 * response itself. Each request first gets or creates a session-scoped AustinContext and sends
 * users without a valid security context to the login page. It then checks page access, logs
 * activity and writes a header with a breadcrumb and session-timeout scripts. In the body, the
 * doit parameter decides whether to load a role's privileges into the editor or save the lists
 * posted by the client-side setupForSubmit script in one transaction. A shared footer always
 * closes the performance log and database context, and any forward requested during processing is
 * followed after the page is built.
 */
package administration;

import com.ibm.ccd.content.common.CtgAccessPrv;
import com.ibm.ccd.content.common.ViewNodeHolder;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICtgAccessPrv;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.RoleBean;
import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.AttrGroupCtrl;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectRole;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.EditCtgAccessPrvWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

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
 * The container calls _jspService once per request; the only fields are static, so no per-request
 * state is kept between calls.
 */
public class ctg_access_prv extends HttpJspBase
{

  /**
   * Page id used for access checks, menu lookup, page URLs, activity logging and performance
   * records; it is also written out as the hidden pageId field.
   */
  static int subMenu =  ResourceList.PAGE_OBJ_CTG_ACCESS_PRV;

  // Version string for this page
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/ctg_access_prv.jsp#1 $" ;
  static final String cvsTagName = "$Name:  $";

    /**
     * Guarded by the double-checked block at the start of _jspService, so later requests skip the
     * synchronized section.
     */
    private static boolean _jspx_inited = false;

    /**
     * Runs before the first request is served; its body is empty.
     */
    public final void _jspx_init() throws JspException
    {
        
    }

    /**
     * Its outer catch clears buffered output and passes any Throwable to the page context's error
     * handling; its outer finally releases stacked tags and the page context on every path.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        // Holds tag handlers that the outer finally pops and releases, last in first out.
        Stack stc = new Stack();


        try
        {
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The page context has session support, an 8192-byte buffer and autoflush; because
            // output is buffered, out.clear() can discard earlier markup before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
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
out.write("\n\n\n\n");
out.write("\n\n");
out.write("\n");
// Loads the selection-list scripts that the privilege editor's available and selected lists rely
// on.
out.write("\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n<script language='JavaScript' src=\"/js/selectSearch.js\"></script>\n\n");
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

            // These three headers together stop browsers and proxies from showing a stored copy,
            // so each visit fetches the current privilege lists.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

// This later call sets the charset the response declares, replacing the ISO-8859-1 value set
// before.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
   AustinContext ctx = null;

  // Locks on the session so two simultaneous requests from one session cannot each create and
  // store their own AustinContext; the context then lasts for the session and carries state such
  // as the valid flag between pages.
  synchronized (session) {
    if (null == (ctx = (AustinContext)pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE))) 
      {
        try {
          ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        } catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
        } catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
      }
  }

out.write("\n");


// Check to see if we need to create a SecurityContext, usually because of a trigo_login			
FuzaoRequest fRequest = new FuzaoRequest(request);
// A non-empty trigo_login parameter makes the context initialize itself from the request before
// the validity check below.
String trigo_login = StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
if (null != trigo_login)
	ctx.initializeContextFromRequest(fRequest);

if (!ctx.getSecurityContext().isValid()) {
	String url = null;
	
    /*
     * The URL is kept for a forward after login only when
     * subMenu == PAGE_OBJ_SECURE_INVOKER or we are being taken here by the trigo_login param.
     * Otherwise any JSPForwardURL that may have previously been set is removed.
     */	
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null!=trigo_login)
      url = fRequest.getRequestURI() + "?" + fRequest.getQueryString(); // Exclude scheme and host
    ctx.getGUIContext().setJSPForwardURL(url);


out.write("\n");
	// Discards buffered markup so the forward starts from an empty response; the return skips the
	// inner try and its finally, while the outer finally still releases the page context.
	out.clear();
	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
	return;
} // end if

try
{
	// Ties this thread to the page URL; unregisterThread in the inner finally undoes it even when
	// rendering throws.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	// Resets the log and opens the outer Page:: timer, which the inner finally closes and dumps.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// The no-privilege and sign-out pages skip the access check below.
	boolean bStaticErrorPage = 
	    subMenu ==  ResourceList.PAGE_OBJ_NO_PRIVILEGE 
	    || subMenu ==  ResourceList.PAGE_OBJ_SIGN_OUT;
	
	// Check user access
	boolean bAccessError = !bStaticErrorPage && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view") ) 
				&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
				&& subMenu != ResourceList.PAGE_OBJ_RENDERER
				&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
				&& subMenu !=  ResourceList.PAGE_OBJ_SIGN_OUT;

	// Pages flagged Austin-only are refused whenever ctx.isAustin() is false.
	boolean bPageAustinOnlyError = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

	// A failed check only marks the context invalid instead of stopping, so header and footer
	// still render. Page ids that begin with HELP_ are exempt, and the body later shows a warning
	// and resets the flag.
	if ((bAccessError || bPageAustinOnlyError) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
		ctx.setValid(false);	

	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
	int iMainPageCompanyId = ctx.getCompanyId(); // main page company id, used for activity logging
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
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
out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");
String popupFont="";

// Only when the GB18030_enabled setting is exactly on does the popup cell get an inline font
// style; otherwise popupFont stays empty and adds nothing to the tag.
String GB18030_enabled = Configuration.getValue("GB18030_enabled","off");
 if(GB18030_enabled.equals("on")){
 popupFont ="style=\"font-family:宋体-18030\"";
 }
 


out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// Writes a popup helper that shows the full text of a select list's chosen option. It shows the
// popup once at the origin to measure its width, hides it, then shows it again at the mouse
// offset.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( popupFont );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  // Measure performance
  AustinTimer t = new AustinTimer();

  // Splits the locale parameter on underscores into language, country and variant; for example,
  // en_US gives en, US and an empty variant, and fr gives only the language.
  if (null != fRequest.getParameter("locale")) {
  	String loc = fRequest.getParameter("locale");
  	String language = "", country = "", variant = "";	
        	
    	StringTokenizer st = new StringTokenizer(loc, "_");    	
    	if (st.hasMoreTokens()) {
			language = st.nextToken();
			if (st.hasMoreTokens()) {
				country = st.nextToken(); 
				if (st.hasMoreTokens()) 
					variant = st.nextToken(); 
			}
    	}
    	
	// Parts missing from the parameter stay empty strings, which is the form Locale expects for
	// absent country or variant.
	Locale l = new Locale(language, country, variant);
	ctx.getLocaleContext().setLocale(l);
  }

   // Figure out if we log or not
   if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
   {
   	int ownerId = ctx.getSecurityContext().getUserId();
	
	// Austin users are logged against the main page's company, others against their own company
	int ownerCompanyId = ctx.isAustin() ?
				iMainPageCompanyId :
				ctx.getSecurityContext().getCompanyId();

   	// One activity row records user, company, page id and the current time for this view.
   	GenSecLogUseractivity gsl = new GenSecLogUseractivity(ownerId, 
   		ownerCompanyId,
   		subMenu,
   		new Date());
   		
   	
   	GenSecLogUseractivityTable.insert(ctx, gsl);
   }
   
   ctx.getLocalContext().setPage(subMenu);   

   ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

   // A display_look parameter rebuilds the look before the header reads its style sheet and
   // paragraph helpers.
   if (null != fRequest.getParameter("display_look")) {
     ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));
   }

out.write("\n\n<html ");
// Adds right-to-left direction for locales that LocaleUtils treats as bidirectional.
if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
out.write(">\n<head>\n<title>");
out.print( Tools.displayTitle(ctx, subMenu) );
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print( ctx.getGUIContext().getLook().getStyleSheet() );
out.write("\n\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n\n");
   // Check session timeout
   int iSessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
   // The warning window is one sixth of the timeout: with 1800 s it is 300 s, and the message
   // below shows 300 / 60 = 5 minutes.
   int iTimeoutWarning = iSessionTimeout / 6;

out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// The client waits this long after its last post before offering to keep the session: (1800 - 300)
// * 1000 = 1500000 ms by default. The scheduling branches below subtract the time already passed.
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write(")\n        {\n            if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { "" + iTimeoutWarning / 60 } ) );
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { "" + iTimeoutWarning / 60} ) );
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
// When the client script's IE4 flag is set, it resets the session by submitting a form into a
// hidden iframe. Otherwise it opens a small popup that asks, submits the same kind of form and
// then closes.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iSessionTimeout - iTimeoutWarning) * 1000 );
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print( UtilBean.getToolbarPos(ctx) );
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

     // Build path
     StringBuffer sHtml = new StringBuffer();
     // sHtml wraps the breadcrumb table, while sHtmlPage collects the cells and is rebuilt on
     // every step up the menu tree.
     StringBuffer sHtmlPage = new StringBuffer();
          
     TopMenu2 pageMenu = ctx.getMenu(subMenu);
     // The colour scheme of the current page's menu supplies the separator image placed between
     // breadcrumb cells.
     IColorScheme cs = ctx.getGUIContext().getColorScheme(pageMenu.getColorSchemeName());

     sHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
     
     // First the page is the current page
     sHtmlPage.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
     sHtmlPage.append("<b><font color='#111111'>");
     sHtmlPage.append(pageMenu.getMainPageName(ctx));
     sHtmlPage.append("</font></b></td>");
     
     // And then increase up the Menu tree
     while (null != pageMenu.getParentMenu()) {
     	// Each step moves to the parent menu and puts a linked cell plus a separator in front of
     	// the cells built so far. For menus C under B under root A, the loop runs twice and yields
     	// A, separator, B, separator, bold C.
     	pageMenu = pageMenu.getParentMenu();
     	// The topmost menu, which has no parent, is labelled by its menu name, and every other
     	// level by its main page name.
     	String pageName = null != pageMenu.getParentMenu() ? pageMenu.getMainPageName(ctx) : pageMenu.getName();
     	
     	StringBuffer sPrevious = sHtmlPage;
     	sHtmlPage = new StringBuffer();
     	sHtmlPage.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	sHtmlPage.append(ctx.getPageURL(pageMenu.getMainPageId()));
	sHtmlPage.append("'><b><font color='#111111'>");
	sHtmlPage.append(pageName);
	sHtmlPage.append("</font></b></a></td>");
	sHtmlPage.append("<td valign='middle'>");
	sHtmlPage.append(cs.getSeparatorImgTag(ctx));
	sHtmlPage.append("</td>");	

	// Appending the earlier cells after the new one puts ancestors to the left of their
	// descendants.
	sHtmlPage.append(sPrevious);
     }
     
     // Finish it off
     sHtml.append(sHtmlPage);
     sHtml.append("</tr></table>");


// Declares the bookmark variables that the my-links block below may fill in.
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// add submenu to "my linker"
if(ctx.getPageAddFlag(subMenu)){
	// The link markup is escaped for JavaScript below because it is passed as a single-quoted
	// string argument.
	String linkerHTML = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +"\">"+
                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+ctx.getPageTitle(subMenu)+"</td></a>";
	
	out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print( ctx.getPageId(subMenu) );
// The page is added to the last-visited list only when the nested frames
// top.frames[0].frames[0].frames[0] and its LastVisitedModule instance all exist; otherwise
// nothing happens.
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
out.write("', '");
out.print( StringUtils.escapeForJS(linkerHTML) );
out.write("');\n           }\n        }\n    }\n");

}


out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// The breadcrumb goes into the parent window's path_of_active_page element inside a double-quoted
// script string, which is why the markup built above uses single quotes.
out.print( sHtml.toString() );
out.write("\";\n    }\n}\n\n</script>\n\n");
  
    
     // These hidden fields sit outside any form and carry the numeric and string page ids.
     out.println("<input type=hidden name=pageId value='" + subMenu + "'>"); 
     out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
   	
  // end header
  

  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  // Closes the header timer and opens the body timer; the body timer is closed after the if and
  // else branches, so it covers both.
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


  // Set invalid by the access checks near the start of the request, or by an earlier request,
  // since the context is session-scoped.
  if (ctx.isValid() == false)
  {
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));

      out.println("You do not have privilege to access this page.<br>");


      out.println(ctx.getGUIContext().getLook().endParagraph());

      // Resets the session-scoped flag so the denial does not carry over to the next page the user
      // opens.
      ctx.setValid(true);
  }
  else
  {

// Passes localized sync-failure and item-modified messages to client scripts as escaped string
// constants on the SMARTRENDERER object.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n\n");
out.write("\n\n");
// setupForSubmit turns the selected list into two parallel comma lists: an option whose text
// contains (V) is view-only, and any other is editable. For example, options 12 "Specs (V)" and 15
// "Price" give attribs "12,15" and permissions "V,E".
out.write("\n\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/selectSearch_js_include.jsp\"></script>\n<!-- i18n_end -->\n<script language=\"JavaScript\">\nfunction setupForSubmit(formObj)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj.userList.length); // take into account Selected Attributes\n    var ul_permission = new Array(formObj.userList.length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj.userList.length; i++)\n    {\n        ul_attribs[i] = formObj.userList.options[i].value;\n        pos = formObj.userList.options[i].text.indexOf(\"(V)\");\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
out.print( 'V' );
out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
out.print( 'E' );
out.write("';\n        }\n    }\n\n    formObj.attribs.value = ul_attribs.toString();\n    formObj.permissions.value = ul_permission.toString();\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n    <script src=\"/js/perSelectListPlay.js\">\n</script>\n\n");
   // view code goes here
   String cmd = StringUtils.checkString(fRequest.getParameter("doit"), "-1");
   String rolename = StringUtils.checkString(fRequest.getParameter("rolename"), "");
   // Role id and catalog id default to -1 when their parameters are absent.
   int roleid = StringUtils.checkInt(fRequest.getParameter("roleid"), -1);
   int cid = StringUtils.checkInt(fRequest.getParameter("catalogid"), -1);

   // multi-purpose Selection menu items       
   ISelectBean[] selBean;
   // The security object for the Catalog view-items action is handed to the catalog selector.
   Object selectObj = ctx.getSecurityContext().getSelectBeanSecurityObject( ObjectActionInfo.Catalog__view_items );

   // The edit_access branch writes the chosen catalog and role into these beans, and the save
   // branch and the editor read the role id and catalog back from them.
   CatalogBean catBean = SessionBeanBasket.getCtg(ctx);
   RoleBean rBean = SessionBeanBasket.getRoleBean(ctx);

   // iCatBean may be replaced in the edit_access branch; the save step and the editor both use
   // whichever catalog it holds at that point.
   ICatalog iCatBean = catBean.getBean();
  
   
   // show the access privilege editor?
   int showAccessProv = 0;

   // The back link is the first button; the save button is added later, and only when the editor
   // is drawn.
   BackLink bLink = new BackLink(fRequest); 
   ButtonList blist = new ButtonList();
   blist.addButton(ctx, bLink);

   // Loads catalog cid and stores rolename and roleid in the session beans before the selectors
   // are built, so the selectors and editor show that pair.
   if ("edit_access".equals(cmd) ) {
     // -- set the access status
        iCatBean = ctx.getCatalogMgr().getCatalogById( cid );
        catBean.setBean(iCatBean);
        rBean.setRoleName(rolename);
        rBean.setRoleId(roleid);
        showAccessProv = 1; 
    }
    

   SelectCtg selCtg = new SelectCtg(ctx, catBean, selectObj );
   SelectRole selRole = new SelectRole(ctx, rBean, true, false);

   // The manager renders both selectors, and isBeanSelected(selRole) later decides whether the
   // editor appears.
   selBean = new ISelectBean[] { selCtg, selRole };

   SelectBeanManager manager = new SelectBeanManager(ctx, fRequest, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ACCESS_PRIVILEGES).toString(), "", false, selBean);

   // For the DOIT command the manager's sequence is set to 3 before rendering; the value is posted
   // back in the hidden sequence field.
   if ( cmd.equals(EditCtgAccessPrvWA.DOIT) ) {
      manager.setSequence(3);
   }

   // Handles a post from nodepriv_form, whose hidden doit field is always save_access.
   if ( "save_access".equals(cmd) ) {
    
      String userlist = "";
      String attribs =  StringUtils.checkString(fRequest.getParameter("attribs"), "");
      String permission =  StringUtils.checkString(fRequest.getParameter("permissions"), "");

      int roleId = rBean.getRoleId();
      int companyId = ctx.getCompanyId();
      int catalogId = iCatBean.getId();
      // Pairs each posted attribute group id with its V or E flag, such as "12,15" with "V,E",
      // into the holder map that CtgAccessPrv writes.
      HashMap hmAttrHolder = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permission);

      // The privilege set uses the current catalog and the role held in rBean, not the posted
      // roleid parameter.
      ICtgAccessPrv iCap = new CtgAccessPrv(ctx, iCatBean, roleId, hmAttrHolder, true);
     
      String msg = null;

      // The write runs in an explicit transaction, so commit or rollback below decides its outcome
      // as one unit.
      ctx.getDBContext().useTransaction(true);
        
      try { 
         iCap.toDB(2);
         ctx.getDBContext().commit();
         msg = ctx.getMessage((ResourceList.CATALOG_INFO_CATALOG_ACCESS_PRIVILEGES_SUCCESSFULLY_CREATED)).toString();
       
        } catch(Exception exc) {
            // Any failure rolls the transaction back and puts the error message in place of the
            // success message; the stack trace goes only to standard error.
            ctx.getDBContext().rollback();
            msg = ctx.getMessage((ResourceList.CATALOG_ERROR_ERROR_CREATING_CAT_ACCESS_PRIVILEGES)).toString();
            exc.printStackTrace();
        } finally {
            // cleanUp runs on both paths; the inner finally later cleans up again and opens a new
            // transaction for the performance log.
            ctx.getDBContext().cleanUp();
        }
        
      out.println( UtilBean.showResult(ctx, msg));

    // After a save attempt the editor is redrawn from the stored state, whether the save succeeded
    // or not.
    showAccessProv = 1;
  }


out.write("\n\n");
out.print( manager.render( subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ACCESS_PRIVILEGES).toString(), "") );
out.write("\n\n<form method='post' name='nodepriv_form' action='");
out.print( Tools.getURL(ctx, subMenu) );
// Every submit of this form saves: onSubmit fills the attribs and permissions fields from userList
// first, and returns true so the post proceeds.
out.write("' onSubmit='return setupForSubmit(document.nodepriv_form)'>\n<input type=hidden name=doit value='save_access'>\n<input type=hidden name='attribs' value=''>\n<input type=hidden name='permissions' value=''>\n<input type=hidden name=sequence value='");
out.print( manager.getSequence() );
out.write("'>\n");
// The editor appears once a role is selected, or after edit_access or save_access.
if( manager.isBeanSelected(selRole) || (showAccessProv != 0) )  {
       TableBean table = new TableBean(fRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ACCESS_PRIVILEGES_EDITOR).toString(), 1, null, null, "");

	   //get catalog role info
	   int roleId = rBean.getRoleId();

	   //get General Info Attr Groups
	   List dataAttrGroupsSelected = AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, ctx.getCtgViewMgr().getCAPByCtgRole(iCatBean, roleId).getHmAttrGroupHolder());
	   List dataAttrGroupsAll = AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM);
	   
	   String[] selectString = new String[1];
	   // Builds the paired available and selected lists as availableList and userList in
	   // nodepriv_form, which are the names setupForSubmit reads.
	   selectString[0] = AttrGroupCtrl.getEntrySelectionCtrl(ctx, dataAttrGroupsAll, dataAttrGroupsSelected, "nodepriv_form", "availableList", "userList", true, true);

	   table.addRow( selectString );

	   blist.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage(ResourceList.CATALOG_INFO_SAVE_CATALOG_ACCESS_PRIVILEGES).toString(),"nodepriv_form", true, null));

           out.println(table.displayTable());
}

out.write("\n");
// Places the back link's fields inside the form so they are posted along with it.
out.print(  bLink.getIntoForm() );
out.write("\n</form>\n");
// The scroller and the button list both receive blist, which holds the back button and, when the
// editor is shown, the save button.
out.print(ctx.getGUIContext().getLook().getScroller(subMenu, blist) );
out.write("\n");
out.print(blist);
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
} // if 
	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing failures are only printed, so they never send the page to the error screen.
try {
    t.stop();
    // Appends the server time to the sPerformance string started by the client script above.
    out.println("sPerformance += \"[Server (ms): " + t.getDiff() + "]\";");

    AustinPerformance.update(subMenu, t.getDiff());
} catch (Throwable perfError) {
    perfError.printStackTrace();
}

out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

out.write("       \n\n</body>\n</html>\n");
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
    
} // try
catch(Throwable tf) {
    // By default an error sends the top window to the static error page through a script.
    String sError = new StringBuffer().append( "<script language=\"JavaScript\">\n" )
                  .append( "top.document.location.href = \"" )
                  .append( Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) )
                  .append( "\"\n" )
                  .append( "</script>\n" ).toString();
    try {
        // AustinException is treated as expected and not logged here; any other Throwable is
        // logged.
        if (!(tf instanceof common.error.AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", tf);
        }
        
        // Only when exception_visible is exactly true and ctx.isAustin() holds is the redirect
        // replaced by the stack trace shown on the page.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            CharArrayWriter conversionPage = new CharArrayWriter(1000);
            PrintWriter exc = new PrintWriter(conversionPage);
            tf.printStackTrace(exc);
            sError = common.jspTools.UtilBean.showError(ctx, conversionPage.toString());
            exc.close();
        }
    } catch (Throwable t) {
        // Do nothing.
    } finally {        
        // Runs even if building the detailed error failed, so some error output is always written.
        out.println( sError );
    }
} finally {
  // Clean up the session-scoped context and commit the performance log.
  try {
    // Clears any leftover database work before a new transaction is opened just to store the
    // dumped performance log.
    ctx.getDBContext().cleanUp();
  	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu)); 	
  	ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
  } catch (Throwable t) {
    // A failed performance write is rolled back and logged; it never reaches the page.
    ctx.getDBContext().rollback();		
    t.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback",  t);
  } finally {
	ctx.getDBContext().cleanUp();
  }  
  
  // Pairs with registerJSP at the start and runs whether the page succeeded or failed.
  FuzaoThread.unregisterThread();
} // finally 

// Forward to a page requested during processing, with its parameters
if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer sParams = new StringBuffer("");
    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParams && jspForwardParams.size() > 0) {
        int paramCount = 0;
        // The first parameter gets "?" and the rest "&", so entries a=1 and b=2 give "?a=1&b=2";
        // keys and values are appended as they are.
        for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (paramCount == 0) {
                sParams.append("?" + key + "=" + value);
            } else {
                sParams.append("&" + key + "=" + value);
            }
            paramCount++;
        }
    }
    // The query string is turned into UTF-8 bytes and read back as ISO8859-1, so each byte becomes
    // one character of the forward URL.
    String forwardURL = ctx.getGUIContext().getJSPForwardURL()
            + new String(sParams.toString().getBytes("UTF-8"), "ISO8859-1");
    // Clears the stored target so the next request does not forward again.
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward(forwardURL);
    return;
}

out.write("\n");
out.write("\n");
out.write("\n");
} catch(Throwable t) { 
    // Drops partly written markup before the page context's error handling writes its own
    // response.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
} finally {
  // Releases any tags left on the stack, then returns the page context to the factory, even after
  // an error.
  while( !stc.empty() )
    ((Tag)stc.pop()).release();
  if(_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}

  /**
   * Orders view node holders by the full localized path of their nodes within one catalog, using
   * the context and catalog given at construction.
   */
  public static class ViewNameComparator implements Comparator
  {
    private AustinContext m_ctx;
    private ICatalog m_ctg;

    ViewNameComparator( AustinContext ctx, ICatalog iCtg ) {
       m_ctx = ctx;
       m_ctg = iCtg;
    }

   /**
    * Takes two arguments, so it is an extra method rather than an override of Object.equals; it
    * reports equal exactly when compare returns 0.
    */
   public boolean equals(Object o1, Object o2) {
     return compare(o1, o2) == 0;
   }

   /**
    * Compares the localized path strings of the two nodes. If the first node is null it returns
    * -1, which also covers both being null; if only the second is null it returns 1. If path
    * lookup throws AustinException, it returns -1.
    */
   public int compare(Object o1, Object o2) {
     int i = -1;

     try {
       INode iNode1 = ((ViewNodeHolder)o1).getNode(m_ctx);
       INode iNode2 = ((ViewNodeHolder)o2).getNode(m_ctx);

       if (null == iNode1) return -1;
       if (null == iNode2) return 1;

       i = iNode1.getFullLocalizedPath(m_ctg, m_ctx).compareTo( iNode2.getFullLocalizedPath(m_ctg, m_ctx) );

     } catch(AustinException ae) { }

     return i;
   }

  }// inner comparator class

}
