/*
 * Renders and handles a popup page where a user sets how a console table is shown: hidden columns,
 * sort column and order, and rows per page, plus three display switches for the collaboration
 * console. A request without doit=save loads the stored settings and draws two forms. In the
 * browser, table_config_form is checked and its choices are copied into the hidden save_config
 * form, which posts back to this page with doit=save. The save path writes the switches as user
 * settings and the table layout as a console setting row, then refreshes the opener and closes the
 * window. The session-scoped context ctx carries security, locale, database and performance state
 * through every step, and once the builder section starts, a finally block commits the performance
 * log and cleans up the database context.
 */
package utils;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.SortingOrderEnum;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.gendb.GenPerUcsUserConsoleSetting;
import common.gendb.GenPerUcsUserConsoleSettingTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.security.interfaces.IUserSettingMgr;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class configure_table extends HttpJspBase {

    /**
     * Page constant for this page, used for access checks, the title, the post-back URL,
     * performance records and the current submenu.
     */
    static int subMenu =
            ResourceList.PAGE_OBJ_CONFIGURE_TABLE;
        static final String cvsHeader =
            "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/configure_table.jsp#1 $";
        static final String cvsTagName = "$Name$";

    /**
     * Static, so the one-time init below runs once per servlet class rather than once per request.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty, so the guarded first-call init in _jspService only flips the flag.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles each request: it sets up the page context, authenticates, renders or saves, and
     * finally releases the page context. Any throwable that escapes the inner error handling is
     * cleared from the buffer and passed to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        Stack _jspx_resourceStack = new Stack();
        JspWriter _jspx_out = null;


        try {
          // Double-checked flag: the unsynchronized read skips locking on later requests, and the
          // second read inside the lock stops two first requests from both running init.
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
          // Empty error page URL, session required, 8192-character buffer, autoflush on. The
          // buffer lets out.clear() discard output before a forward, as long as less than 8192
          // characters have been written.
          pageContext = _jspxFactory.getPageContext(this, request, response,
        			"", true, 8192, true);
          application = pageContext.getServletContext();
          config = pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();
          out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
          out.write("\n\n");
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

            // pragma for the old HTTP/1.0 caches
            response.setHeader("Pragma", "no-cache");
            // prevents caching at the proxy server
            response.setHeader("Expires", "-1");
            // HTTP/1.1 caches
            response.setHeader("Cache-Control", "no-cache");

          out.write("\n\n");
          out.write("\n\n");
          // Replaces the ISO-8859-1 type set above; this works because nothing has been flushed
          // yet.
          response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
          out.write("\n");
 
        String _jspx_string = null;

          AustinContext ctx = null;
          // Locking the session makes the lookup and lazy creation of ctx atomic, so concurrent
          // requests in one session share a single context instead of each storing its own.
          synchronized (session) {
              ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
              if (ctx == null){
                try {
                  ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                }
                catch (ClassNotFoundException exc) {
                      throw new InstantiationException(exc.getMessage());
                }
                catch (Exception exc) {
                  throw new ServletException("" +
                    " Cannot create bean of class " +
                    "common.context.AustinContext" +
                    "", exc);
                }
                // Stored in session scope, so later pages in the same session reuse this context
                // and its login state.
                pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
              }
          }

          out.write("\n");

  // For trigo
  FuzaoRequest fRequest = new FuzaoRequest(request);
  // A trigo_login parameter makes the context initialize itself from this request; without it, the
  // existing session context is used unchanged.
  String tgLoginInfo = StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
  if (null != tgLoginInfo){
	  ctx.initializeContextFromRequest(fRequest);
  }

  // Unauthenticated users are forwarded to the login page. The return URL is kept only for the
  // secure invoker page or a trigo login; otherwise it is set to null, clearing any older value.
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
     
	String url = null;
	
  	if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != tgLoginInfo)){
  		url = fRequest.getRequestURI() + "?" + fRequest.getQueryString();
  	}

    ctx.getGUIContext().setJSPForwardURL(url);
    
    out.write("\n");
    // Clearing the buffer is required before forwarding, since a forward fails once output has
    // been committed.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

    return;
  }
  else{

      // *******************************************************
      // ***************** BEGIN BUILDER ***********************
      // *******************************************************
      try {
          // Paired with unregisterThread in the finally block below, so the registration lasts
          // exactly as long as this request's builder section.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

          // The perf log is reset at the start so it holds only this page's timings; the finally
          // block ends and dumps it.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          boolean isInvalid = false;
          // Flags the page when the user lacks the view action for this page id, unless subMenu is
          // one of the listed pages that are always allowed.
          if (    subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE
                  && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT
                  && !( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) )
                  && subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                  && subMenu!=ResourceList.PAGE_OBJ_RENDERER
                  && subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                  && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT) {
             isInvalid = true;
          }

          // Make a separate check to block access to austinonly pages for non-Austin users
          if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
              isInvalid = true;
          }

          // Pages whose id begins with HELP_ are never marked invalid. Otherwise, a flag from
          // either check marks the whole context invalid, and rendering continues.
          if (isInvalid && ctx.getPageId(subMenu).indexOf("HELP_") != 0){
            ctx.setValid(false);
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          
          ctx.getCompanyId();

          out.write("\n\n");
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
  String fontStyle = "";
  // With the GB18030_enabled setting "on", the popup cell written below gets a GB18030 font style;
  // any other value, including the "off" default, leaves the attribute empty.
  if(Configuration.getValue("GB18030_enabled","off").equals("on"))
  {
    fontStyle = "style=\"font-family:宋体-18030\"";
  }

          out.write("\n\n");
          out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by jdoe, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
   out.print( fontStyle );
          out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");

      // Started here and stopped at the end of the page, so the server time reported to the client
      // covers rendering and any save.
      AustinTimer timer = new AustinTimer();
      
      // Set the locale manually using ?language=xx_YY_Variant
      if (null != fRequest.getParameter("language")) {
      	String languageSpec = fRequest.getParameter("language");
	     String language = "";
	     String country = "";
	     String variantSpec = "";
      	
      	// Splits a language parameter on underscores. For example, "fr_CA" gives language fr,
      	// country CA and an empty variant. StringTokenizer skips empty tokens, so "fr__X" gives
      	// country X, not a variant.
      	StringTokenizer st = new StringTokenizer(languageSpec, "_");
      	if (st.hasMoreTokens()) {
		      language = st.nextToken();

      		if (st.hasMoreTokens()) {
		         country = st.nextToken();

                 if (st.hasMoreTokens()) {
	        	    variantSpec = st.nextToken();
                 }
      		}
      	}
      	
      	Locale locale = new Locale(language, country, variantSpec);
		// The locale stays on the session context, so it also applies to later pages, not just
		// this request.
		ctx.getLocaleContext().setLocale(locale);
      }
      
      out.write("\n\n<html ");
// Right-to-left regions get dir=RTL on the html element, so the whole page mirrors.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
out.write(" dir=\"RTL\" ");
} 
out.write(">\n<head>\n<title>");
   out.print( Tools.displayTitle(ctx, subMenu) );
          out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
   out.print( Const.CHARSET_VALUE );
          out.write("\">\n");
   out.print( UtilBean.getHeadFont( )                   );
          out.write("\n<script src=\"/js/tools.js\"></script>\n");

      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

      out.write("\n");
          out.print( ctx.getGUIContext().getLook().getStyleSheet() );
          out.write("\n");
          out.print( UtilBean.getAppFont( ctx)                   );
          out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");

      out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
          out.write("\n");

          // check_table_config_form posts save_config itself; it answered nothing, so the commit button went on to submit
          // table_config_form too, whose post replaced the save: it now answers false
          out.write("\n\n<script src=\"/js/includefiles/utils/configure_table_jsp_include.jsp\"></script>\n\n<script language='JavaScript'>\n\nfunction close_win()\n{\n    opener.refresh();\n    close();\n}\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n    {\n        return false;\n    }\n    return true;\n}\n\nfunction check_table_config_form()\n{\n    var f = document.table_config_form;\n    var sub = document.save_config;\n    var sortCol =\"\";\n    var sortOrder =\"\";\n    var hide_id = \"\";\n    var valid = true;\n    var first = true;\n    var lst = f.elements;\n    for (var i = 0; i < lst.length; i++)\n    {\n        if ((lst[i].name == 'radio_sort') && (lst[i].checked))\n        {\n            sortCol = lst[i].value;\n        }\n\n        if ((lst[i].name == 'sort_order') && (lst[i].checked))\n        {\n            sortOrder = lst[i].value;\n        }\n    }\n\n    for (var i=0; i<lst.length; i++)\n    {\n        if ((lst[i].name == 'col_hide') && (lst[i].checked))\n        {\n            var id = lst[i].value;\n            if (!first)\n            {\n                hide_id += \"|\";\n            }\n            hide_id += \"\" + id + \"\";\n            first = false;\n            if (id == sortCol)\n            {\n                valid = false;\n            }\n        }\n    }\n\n    if(!valid)\n    {\n \t// i18n_begin by Pat July 17, 2004\n \talert(CONFIGURE_TABLE.COLUMN_MUST_BE_VISIBLE_JS);\n \t// i18n_end\n \treturn false;\n    }\n  \n    sub.hideCols.value = hide_id;\n    sub.sortCol.value = sortCol;\n    sub.sortOrder.value = sortOrder;\n    sub.pageSize.value = f.pageSize.value;\n\n\tif(f.display_choice1.checked){\n\tsub.display_choice1.value=\"hide1\";\n\t}else{\n\tsub.display_choice1.value=\"\";\n\t}\n\tif(f.display_choice2.checked){\n\tsub.display_choice2.value=\"hide2\";\n\t}else{\n\tsub.display_choice2.value=\"\";\n\t}\n\tif(f.display_choice3.checked){\n\tsub.display_choice3.value=\"hide3\";\n\t}else{\n\tsub.display_choice3.value=\"\";\n\t}\t\n\tsub.submit();\n\treturn false;\n}\n\nfunction checkAll()\n{\n    var f = document.table_config_form;\n    var u = f.elements;\n    for (var i = 0; i < u.length; i++)\n    {\n        if (u[i].name == 'col_hide')\n        {\n            u[i].checked = f.col_hide_master.checked ? 0 : u[i].checked;\n        }\n    }\n}\n\nfunction uncheckMaster()\n{\n    document.table_config_form.col_hide_master.checked = 0;\n}\n\n\n</script>\n\n<div style='padding:5px'>\n\n<form method=post name=table_config_form onsubmit='return check_table_config_form()'>\n");

    String doit = StringUtils.checkString(fRequest.getParameter("doit") ,"");
    // The three display choices reach the server only through save_config's hidden fields. The
    // browser fills them with hide1, hide2 or hide3 when a box is checked, and with an empty
    // string otherwise.
    String display_choice1=StringUtils.checkString(fRequest.getParameter("display_choice1") ,"");
    String display_choice2=StringUtils.checkString(fRequest.getParameter("display_choice2") ,"");
    String display_choice3=StringUtils.checkString(fRequest.getParameter("display_choice3") ,"");   
    
    boolean hideEmptySteps = display_choice1.equals("hide1");
    boolean hideInaccessibleSteps = display_choice2.equals("hide2");
    boolean hideEmptyCas = display_choice3.equals("hide3");

    // For example, with no user_id parameter, checkInt yields -1 and the current user's own id is
    // used.
    int userId = StringUtils.checkInt(fRequest.getParameter("user_id"), -1);
    // another user's settings only for those who may modify users (as on the user console); the others get their own
    if (-1 == userId
          || !common.security.gui.UserView.mayAdminister(ctx)){
       userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    }

    // Stored values are loaded only on a plain view with no display choices posted. On a save, the
    // posted choices stand even when all are empty, which saves all three as false.
    if (!doit.equals("save")
           && display_choice1.equals("")
           && display_choice2.equals("")
           && display_choice3.equals("")) {
       if (userId == ((IUserData)ctx.getSecurityContext()).getUserId()) {
          // The defaults are true, so a user with no stored value sees all three boxes checked.
          hideEmptySteps = StringUtils.checkBoolean(
                             ((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(
                                UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db
                                , "DEFAULT_INSTANCE"), true);
          hideInaccessibleSteps = StringUtils.checkBoolean(
                             ((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(
                                UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db
                                , "DEFAULT_INSTANCE"), true);
          hideEmptyCas = StringUtils.checkBoolean(
                             ((IUserSettingMgr)ctx.getSecurityContext()).getUserSettingValue(
                                UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db
                                , "DEFAULT_INSTANCE"), true);
       }
       else {
          // Another user's values are read through the direct getter with that user's id; the
          // plain getter reads only the logged-in user.
          hideEmptySteps = StringUtils.checkBoolean(
                             ((IUserSettingMgr)ctx.getSecurityContext()).directGetUserSettingValue(
                                userId
                                , UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db
                                , "DEFAULT_INSTANCE"), true);
          hideInaccessibleSteps = StringUtils.checkBoolean(
                             ((IUserSettingMgr)ctx.getSecurityContext()).directGetUserSettingValue(
                                userId
                                , UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db
                                , "DEFAULT_INSTANCE"), true);
          hideEmptyCas = StringUtils.checkBoolean(
                             ((IUserSettingMgr)ctx.getSecurityContext()).directGetUserSettingValue(
                                userId
                                , UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db
                                , "DEFAULT_INSTANCE"), true);
       }
    }

    // The three booleans are stored as the strings "true" or "false", which checkBoolean reads
    // back on the next plain view.
    if (doit.equals("save")) {
	 try {
          if (userId == ((IUserData)ctx.getSecurityContext()).getUserId()) {
              ((IUserSettingMgr)ctx.getSecurityContext()).setUserSettingValue(
                 UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db
                 ,"DEFAULT_INSTANCE"
                 , "" + hideEmptySteps);
              ((IUserSettingMgr)ctx.getSecurityContext()).setUserSettingValue(
                 UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db
                 ,"DEFAULT_INSTANCE"
                 , "" + hideInaccessibleSteps);
              ((IUserSettingMgr)ctx.getSecurityContext()).setUserSettingValue(
                 UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db
                 ,"DEFAULT_INSTANCE"
                 , "" + hideEmptyCas);
          }
          else {
              ((IUserSettingMgr)ctx.getSecurityContext()).directSetUserSettingValue(
                 userId
                 ,UserSettingEnum.HIDE_EMPTY_STEPS_ON_CA_CONSOLE_ENUM.db
                 ,"DEFAULT_INSTANCE"
                 , "" + hideEmptySteps);
              ((IUserSettingMgr)ctx.getSecurityContext()).directSetUserSettingValue(
                 userId
                 ,UserSettingEnum.HIDE_INACCESSIBLE_STEPS_ON_CA_CONSOLE_ENUM.db
                 ,"DEFAULT_INSTANCE"
                 , "" + hideInaccessibleSteps);
              ((IUserSettingMgr)ctx.getSecurityContext()).directSetUserSettingValue(
                 userId
                 ,UserSettingEnum.HIDE_EMPTY_CAS_ON_CA_CONSOLE_ENUM.db
                 ,"DEFAULT_INSTANCE"
                 , "" + hideEmptyCas);
          }
	 }
	 catch (Exception e)
	 {
		  // The failure is printed to standard output and rethrown as an AustinException. The
		  // builder's catch block then shows the error script without logging "Not an
		  // AustinException".
		  System.out.println(e);
		  e.printStackTrace();
		  throw new AustinException(e);
	 }
    }

          out.write("\n");


// Concatenating with "" turns the message object into a String, so a null message would display as
// the text "null".
String defaultCADayTextString_emptySteps = "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIDE_EMPTY_STEPS);

String defaultCADayTextString_hideInaccessibleSteps = "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIDE_INACCESSIBLE_STEPS);

String defaultCADayTextString_hideEmptyCas = "" + ctx.getMessage(ResourceList.WORKFLOW_INFO_HIDE_EMPTY_COLLABORATIONS);

//----- Default Options-----------//
TableBean choiceTable = new TableBean(fRequest, ctx, subMenu
				,"" + ctx.getMessage(
ResourceList.USERSETTINGENUM_ENUM_STR_DISPLAYOPTION
				) + ""
			, 3
			, null
			, null
			, "");

// One two-cell array is refilled and passed to addRow for each of the three checkbox rows: the
// first cell holds the input, pre-checked from the resolved booleans, and the second holds its
// localized label.
String data[] = {"",""};
data[0]="<input type=checkbox name=display_choice1 "+(hideEmptySteps?"checked":"")+">";
    data[1]=defaultCADayTextString_emptySteps;
    choiceTable.addRow(data);
data[0]="<input type=checkbox name=display_choice2 "+(hideInaccessibleSteps?"checked":"")+">";
    data[1]=defaultCADayTextString_hideInaccessibleSteps;
    choiceTable.addRow(data);
data[0]="<input type=checkbox name=display_choice3 "+(hideEmptyCas?"checked":"")+">";
    data[1]=defaultCADayTextString_hideEmptyCas;
    choiceTable.addRow(data);

// The checkboxes sit inside table_config_form, so check_table_config_form can read them by name
// when building the save post.
out.println(choiceTable.displayTable());
out.println("\n");
out.println("&nbsp");

          out.write("\n \n\n");

	// Without a tableId parameter this is -1; the value selects, through getPageId, which page's
	// console setting row is read and updated.
	int table_id = StringUtils.checkInt(fRequest.getParameter("tableId") ,-1);

	// get the console settings for this user
	GenPerUcsUserConsoleSetting ucs =
		GenPerUcsUserConsoleSettingTable.getUserConsoleSetting(ctx,ctx.getCompanyId(),
			((IUserData)ctx.getSecurityContext()).getUserId(),ctx.getPageId(table_id) );
	// Sort data is saved as the sort column and order joined by a pipe. For example, column Name
	// with ascending order gives "Name|" followed by the ascending db value. Hidden columns stay
	// as the client built them: ids joined by "|".
	if(doit.equals("save"))
	{
		// get the info about hidden columns and sort column and rows per page
		// from the form post on this page
		int size = StringUtils.checkInt(fRequest.getParameter("pageSize"),
			StringUtils.checkInt("20",10));
		String sortColumn = StringUtils.checkString(fRequest.getParameter("sortCol") ,"");
		String sortOrd = StringUtils.checkString(fRequest.getParameter("sortOrder"),SortingOrderEnum.ASCENDING_ENUM.db );
		String hCols = StringUtils.checkString(fRequest.getParameter("hideCols") ,"");
		ucs.setPageSize(size);
		ucs.setSortData(sortColumn+"|"+sortOrd);
		ucs.setHideColumns(hCols);
		// update the user's console settings for this page
		GenPerUcsUserConsoleSettingTable.updateUserConsoleSetting(ctx,ucs);

          // close_win refreshes the opener and closes this popup. The rest of the page is still
          // rendered into the response first.
          out.println("<script language=\"JavaScript\">\nclose_win();\n</script>\n");

	}
	// headers and sortable come from the opener's request. The save form carries headers and
	// tableId back, but not sortable.
	String headers = StringUtils.checkString(fRequest.getParameter("headers"),"") ;
	boolean canSort = "true".equals(StringUtils.checkString(fRequest.getParameter("sortable"),""));

	int rows = -1;
	String sortOrd = "";
	String sort_o = SortingOrderEnum.ASCENDING_ENUM.db;
	String[] row = null;
	if(ucs!=null)
	{
		// This value preselects the rows-per-page drop-down built further down.
		rows = ucs.getPageSize();

		// sort data is stored as "column|order"
		String temp = ucs.getSortData();
		// Split at the first pipe: "Name|x" gives column Name and order x. Text with no pipe is
		// taken whole as the column, and the order keeps the ascending default.
		int pos = temp.indexOf('|');
		if(pos!=-1)
		{
			sortOrd = StringUtils.checkString(
				temp.substring(0,pos),"");
			sort_o = StringUtils.checkString(temp.substring(pos+1)
				,SortingOrderEnum.ASCENDING_ENUM.db );
		}
		else
			sortOrd = StringUtils.checkString(temp,"");
		String hideCol = ucs.getHideColumns();
		// Hidden ids go into a set so each header can be checked in constant time; empty segments
		// between pipes are dropped by the tokenizer.
		StringTokenizer st = new StringTokenizer(hideCol,"|");
		Set hideSet = new HashSet();
		while(st.hasMoreTokens())
			hideSet.add(st.nextToken());

		// The sortable layout has three columns (sort radio, hide box, name); otherwise only hide
		// box and name. The row array sizes both the header and every data row below.
		if(canSort)
		{
			row = new String[]{ctx.getMessage(
                        ResourceList.TABLE_INFO_SORT_COLUMN).toString(),
						ctx.getMessage(
                        ResourceList.TABLE_INFO_HIDE).toString(),
						ctx.getMessage(
                        ResourceList.TABLE_INFO_COLUMN).toString()};
		}
		else
		{
			row = new String[]{ctx.getMessage(
                        ResourceList.TABLE_INFO_HIDE).toString(),
						ctx.getMessage(
                        ResourceList.TABLE_INFO_COLUMN).toString()};
		}

		// Passing row as headers and then reusing the same array for data rows relies on TableBean
		// having used the headers by the time addRow is called.
		TableBean colTable = new TableBean(null, ctx, subMenu
				,ctx.getMessage(
                        ResourceList.TABLE_INFO_CONFIGURE_TABLE).toString()
			, row.length
			, row
			, null
			, "");
		// Header tokens are pipe-separated. For example, "\"*Name|Date*|\"" gives: "*Name", a hide
		// box shown disabled with no sort radio; "Date", with a sort radio when sortable; and a
		// lone quote, which is skipped.
		st = new StringTokenizer(headers,"|");
		int i=0;
		boolean first = true;
		while(st.hasMoreTokens())
		{
			String thisToken = StringUtils.checkString(st.nextToken(),"");
			// the first header token carries a leading quote character
			if(first)
			{
				// Drops the first character of the first token only. A one-character first token
				// then becomes empty and is skipped below.
				thisToken = thisToken.substring(1);
				first = false;
			}
			if(thisToken.equals("") || thisToken.equals("\""))
			{
				i++;
				continue;
			}
			// start is the next free cell of row, so the same code fills the two-column or
			// three-column layout.
			int start=0;
			boolean disabled = false;
			// a leading '*' marks a column that cannot be hidden
			if(thisToken.startsWith("*"))
			{
				disabled = true;
				thisToken = thisToken.substring(1,thisToken.length() );
			}
			if(canSort)
			{
				// a trailing '*' marks a sortable column
				if(thisToken.endsWith("*"))
				{
					thisToken = thisToken.substring(0,thisToken.length() -1);
					// Column names are HTML-escaped in the value attributes, and the radio is
					// pre-checked when the name equals the stored sort column.
					row[start++] = "<input type=radio name=radio_sort  value='"+StringUtils.escapeForHTML(thisToken)+"'"
						+( (sortOrd.equals(thisToken)) ? " checked" : "" )+">";
				}
				else
				{
					row[start++] = "";
				}
			}
			// A disabled box is not submitted and the client loop skips nothing based on it. Its
			// checked state still comes from the stored hidden set.
			row[start++] = "<input type=checkbox onClick=uncheckMaster() name=col_hide value='"
				+StringUtils.escapeForHTML(thisToken)
				+"'" + ( (hideSet.contains(thisToken) ) ? " checked": "")+ ( (disabled) ? " disabled" : "")+">";
			row[start] = StringUtils.escapeForHTML(thisToken);
			colTable.addRow(row);
			i++;
		}
		// The last row offers "none". Its empty-valued radio is checked when no sort column is
		// stored, and its master box calls checkAll, which clears every col_hide box while the
		// master is checked.
		i=0;
		if(canSort)
			row[i++] = "<input type=radio name=radio_sort  value=''"
				+((sortOrd.equals("") ) ? "checked" : "")+">";
		row[i++] = ("<input type=checkbox name=col_hide_master onClick=checkAll()>");
		row[i] = (ctx.getMessage(
                        ResourceList.TABLE_INFO_NONE).toString());
		colTable.addRow(row);
		out.println(colTable.displayTable());

		// A second two-column table for the sort order and rows per page, again reusing the row
		// array for header and data.
		row = new String[]	{ctx.getMessage(
                        ResourceList.TABLE_INFO_OPTION).toString(),
							ctx.getMessage(
                        ResourceList.TABLE_INFO_VALUE).toString()};
		colTable = new TableBean(null, ctx, subMenu
			,ctx.getMessage(
                        ResourceList.TABLE_INFO_OTHER_OPTIONS).toString()
			, row.length
			, row
			, null
			, "");
		if(canSort)
		{
			row[0] = (ctx.getMessage(
                        ResourceList.TABLE_INFO_SORTING_ORDER).toString());
			// Both radios share the name sort_order, and the one matching the stored order is
			// pre-checked. An unrecognised stored order leaves neither checked, so the client
			// posts an empty order.
			String tmp = "<input type=radio name=sort_order  value='"+SortingOrderEnum.ASCENDING_ENUM.db+"' "+
				(  (sort_o.equals(SortingOrderEnum.ASCENDING_ENUM.db ) ) ? "checked" : "")+">";
			tmp += (ctx.getMessage(
                        ResourceList.TABLE_INFO_ASCENDING).toString());
			tmp += "<input type=radio name=sort_order  value='"+SortingOrderEnum.DESCENDING_ENUM.db+"' "+
				(  (sort_o.equals(SortingOrderEnum.DESCENDING_ENUM.db ) ) ? "checked" : "")+">";
			tmp +=(ctx.getMessage(
                        ResourceList.TABLE_INFO_DESCENDING).toString());
			row[1] = (tmp);
			colTable.addRow(row);
		}
		// The page-size choices are built from two calls, with arguments (2,4,1) and (5,100,5),
		// joined in that order.
		ArrayList valList = UtilBean.getNumberDropDownValues(2,4,1);
		valList.addAll(UtilBean.getNumberDropDownValues(5,100,5));

		String[] values = (String[])valList.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
		// The same strings serve as values and labels, and the stored page size, as text, selects
		// the current entry.
		String sizeList = UtilBean.dropDown(
				ctx,
				"pageSize",
				values,
				values,
				"" + (rows),
				"",
				false);
		row[0] = (ctx.getMessage(
                        ResourceList.TABLE_INFO_ROWS_PER_PAGE).toString());
		row[1] = (sizeList.toString() );
		colTable.addRow(row);
		out.println( ("<br>" + colTable.displayTable()) );

          out.write("\n\n<br>\n\n");
          // The commit button submits table_config_form, whose onsubmit handler copies the choices
          // into save_config and posts that form instead.
          out.print( UtilBean.getSubmitButton(ctx,ctx.getImage(
                ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"table_config_form",true,null)                   );
          out.write("\n\n</form>\n");

	}
    else
    {
        // Reached when no console setting row came back. The builder's catch block turns this into
        // the error script.
        throw new AustinException(
            "Failed to retrieve console settings for user."
            );
    }

          // Hidden form posted by check_table_config_form. It posts back to this page with
          // doit=save, and headers and tableId are echoed so the saving request can rebuild the
          // column list.
          out.write("\n<form method=post name=save_config action='");
          out.print( Tools.getURL( ctx,subMenu)           );
          out.write("' onSubmit='return true'>\n<input type=hidden name=doit value='save'>\n<input type=hidden name=headers value='");
          out.print( StringUtils.escapeForHTML(headers)                          );
          out.write("'>\n<input type=hidden name=tableId value='");
          out.print( table_id                                     );
          out.write("'>\n<input type=hidden name=hideCols>\n<input type=hidden name=sortCol>\n<input type=hidden name=sortOrder value='");
          // The ascending value is only a starting value; the client overwrites sortOrder with the
          // chosen radio's value, empty when none is checked.
          out.print( SortingOrderEnum.ASCENDING_ENUM.db        );
          out.write("'>\n<input type=hidden name=pageSize>\n<input type=hidden name=display_choice1>\n<input type=hidden name=display_choice2>\n<input type=hidden name=display_choice3>\n");
          out.write("\n</form>\n\n</div>\n\n");

          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n");
          // The client time runs from initialTime, set when the page's first script ran, to this
          // script; the server time is appended next.
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

                 // Timing failures are printed and swallowed, so reporting performance never turns
                 // a rendered page into an error page.
                 try {
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer.getDiff());
                 }
                 catch(Throwable t){
                    t.printStackTrace();
                 }
          

          out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");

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

          } catch (Throwable errx) {
              // By default the error script sends the top window to the static error page. When
              // the exception_visible setting is "true" and ctx.isAustin() holds, it is replaced
              // by a view of the stack trace.
              String errScript = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";

              // Any failure while logging or formatting is swallowed, so the inner finally still
              // writes the error script.
              try {
                  if (!(errx instanceof AustinException)){
                      Logger logger = Logger.getLogger("jsp.footer");
                    logger.error("Not an AustinException", errx);
                  }

                  if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                  {
                      CharArrayWriter caw = new CharArrayWriter(1000);
                      PrintWriter pw = new PrintWriter(caw);
                      errx.printStackTrace(pw);
                      errScript = UtilBean.showError(ctx, caw.toString());
                      pw.close();
                  }
              }
              catch (Throwable t ) {
              }
              finally {
                  out.println(errScript);
              }
          } finally {
              try {
                  // The page's database state is cleaned up first. The perf log is then ended and
                  // dumped inside a newly started transaction and committed. If any of these steps
                  // fails, the transaction is rolled back and logged, and cleanUp runs again in
                  // every case.
                  ctx.getDBContext().cleanUp();
                  ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                  ctx.getDBContext().useTransaction();
                  ctx.getPerfLog().dump();
                  ctx.getDBContext().commit();
              }
              catch (Throwable t) {
                  ctx.getDBContext().rollback();
                  t.printStackTrace();

                    Logger logger = Logger.getLogger("jsp.footer");
                  logger.error("Performance: rollback", t);
              }
              finally {
                  ctx.getDBContext().cleanUp();
              }

              // Pairs with registerJSP at the start of the builder section and runs even after an
              // error.
              FuzaoThread.unregisterThread();
          }

      	// A forward URL set on the GUI context during the page makes it forward here, after the
      	// cleanup above has finished.
      	if(null!=ctx && null!=ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()){
      		
      		StringBuffer jspForward = new StringBuffer("");
      		HashMap	forwardParams	=	ctx.getGUIContext().getJSPForwardParams();
      		
      		// Builds the query string with "?" before the first pair and "&" before the rest. For
      		// example, {a=1,b=2} gives "?a=1&b=2", with pair order following HashMap iteration.
      		if(null != forwardParams && forwardParams.size() > 0){
      			int	temp = 0;
      			for(Iterator i = forwardParams.entrySet().iterator(); i.hasNext();){
      				Map.Entry entry = (Map.Entry)i.next();
      				String	key	= (String)entry.getKey();
      				String	value = (String)entry.getValue();
      				if(temp == 0){
      					jspForward.append("?" + key + "=" + value + "");
      				}
      				else{
      					jspForward.append("&" + key + "=" + value + "");
      				}
      				temp++;
      			}
      		}
      		
      		// Re-reading the UTF-8 bytes as ISO-8859-1 turns each byte into one char. For example,
      		// "é" becomes two chars, so a container writing ISO-8859-1 sends the original UTF-8
      		// bytes.
      		String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(jspForward
								.toString()
								.getBytes("UTF-8"),"ISO8859-1") ;
			
      		// Cleared before forwarding so the stored URL does not trigger another forward on the
      		// next page.
      		ctx.getGUIContext().setJSPForwardURL(null);
      		
      		out.clear();
      		pageContext.forward(forwardURL);
      		return;
      	}
      	
    // *******************************************************
    // ****************** END BUILDER ************************
    // *******************************************************
          out.write("\n");
}
          out.write("\n");
          out.write("\n");
        } catch (Throwable t) {
          // Buffered output is discarded only when the writer is buffered, so the exception page
          // does not follow a half-rendered page.
          if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
          if (pageContext != null) pageContext.handlePageException(t);
        } finally {
          while (!_jspx_resourceStack.empty()) {
            ((Tag)_jspx_resourceStack.pop()).release();
          }
          // Returns the page context to the factory whether the request succeeded or failed.
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
