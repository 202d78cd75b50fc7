/*
 * Renders a popup HTML page that lists the items of one category in one catalog, chosen by the
 * cat_id, ctr_id and ctg_id request parameters. A request first gets or creates the session-scoped
 * context bean and checks its security context, forwarding to the login page when that is invalid.
 * It then checks page access, may set the locale from a language parameter, and writes the page
 * head and client-side item-action scripts. Next it builds the item list through ItemDataSource
 * and ItemSetView, or a "No items" table, and adds a close button and timing script. Errors become
 * a redirect script, database and performance state are committed in a finally block, and any
 * pending forward stored in the GUI context is followed last.
 */
package cynetra;

import com.ibm.ccd.content.common.CategorySelection;
import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.view.ItemSetView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
 * One servlet instance serves every request, so per-request state lives in locals of _jspService
 * and in the session-scoped context bean, not in fields.
 */
public class item_list_popup extends HttpJspBase {
  /**
   * Page identifier used to look up this page's URL, id, title, access flags and performance
   * statistics throughout the request.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ITEM_LIST_POPUP;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/item_list_popup.jsp#1 $";
	static final String cvsTagName = "$Name:  $"; 
  /**
   * Guards the one-time call to _jspx_init; it is shared by all instances because it is static.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws JspException {
  }
  /**
   * Per-request entry point: all output is buffered in the page context's writer, which lets the
   * later forwards discard what has been written so far.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
	    throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    Stack _jspx_iFastStack  = new Stack();
    java.util.Vector _jspx_pagePropertiesGroups = null;
    java.util.Vector _jspx_tagIntroductionGroups  = null;
    Object page = this;
    PageContext pageContext = null;
    JspWriter out = null;
    Object evalObj;

    JspWriter _jspx_out = null;

    try {
      // Checked once without the lock and again inside it, so the init runs once even when the
      // first requests arrive together.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is provisional; it is replaced further down by the configured charset
      // before anything is flushed.
      response.setContentType( "text/html;charset=ISO-8859-1" );
      // Arguments: no error page URL, a session is required, an 8192-character buffer and
      // autoflush; the buffer is what lets clear() discard output before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.ServletConfig config = pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write( "<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n\n" );
      out.write( "\n\n" );
      out.write( "\n" );
      out.write( "\n\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );

// Disable client and proxy caching of this page

response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

      out.write( "\n\n" );
      out.write( "\n\n" );
      // Allowed here because the response is still uncommitted; only newlines have been written
      // into the buffer so far.
      response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE );
      out.write( "\n" );
 
  AustinContext ctx = null;
  // Locking the session keeps two concurrent requests of one session from each creating a context
  // bean and one overwriting the other.
  synchronized(session) {
   if ( (ctx = (AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE)) == null ) {
     try {
       ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
     }
     catch (ClassNotFoundException exc) {
       throw new InstantiationException(exc.getMessage());
     }
     catch (Exception exc) {
       throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
     }
     // Stored in session scope, so later requests in the same session reuse this bean and its
     // security, locale and database state.
     pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
   }
  }
      out.write( "\n" );
 // All request parameters below are read through this wrapper rather than the raw request.
 FuzaoRequest fuzaoRequest = new FuzaoRequest( request ); 

 // Initialize the context from the request when trigo_login is present
 String trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
 // Any non-null trigo_login value, even an empty one if checkString keeps it, makes the context
 // initialize itself from the request before the validity check.
 boolean trigoLogin = null != trigo_login;
 if(trigoLogin)
  ctx.initializeContextFromRequest(fuzaoRequest);

 // An unauthenticated request stores a return URL for the login flow; it is rebuilt from URI plus
 // query string only for the secure-invoker page or a trigo login, otherwise null is stored.
 if ( ctx.getSecurityContext().isValid() == false ) {
   String url = null;
   if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
     url = new StringBuffer().append(((HttpServletRequest)fuzaoRequest).getRequestURI()).append("?").append(((HttpServletRequest)fuzaoRequest).getQueryString()).toString();
   ctx.getGUIContext().setJSPForwardURL( url );
      out.write( "\n" );
   // Discards the buffered output so the forward can still replace the response.
   _jspx_out.clear(); // Clear out the JSP output
  	pageContext.forward( new StringBuffer()
									.append(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ))
									.append("").toString() );
   // This return leaves before the inner try, so the database cleanup, performance logging and
   // thread unregistering there do not run on the login path; only the outer finally releases the
   // page context.
   return;
 }
 else {

   try {
     // Registered here and unregistered at the end of the inner finally, so the pair brackets the
     // whole page body.
     FuzaoThread.registerJSP(ctx.getPageURL( subMenu ));  
     ctx.getPerfLog().reset();
     // The label "Page::" plus the page URL must match the one passed to end() in the finally
     // block so the timing entries pair up.
     ctx.getPerfLog().begin( new StringBuffer().append("Page::").append(ctx.getPageURL( subMenu )).toString() );

     boolean shouldSkipSecCheck =  (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);

     // Access is granted by the "<pageId>__view" permission, for example page id P needs action
     // P__view, or by being one of the listed page constants.
     boolean hasAccess = shouldSkipSecCheck 
                         || ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId( new StringBuffer().append(ctx.getPageId( subMenu )).append("__view").toString()) )
                         || (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                         || (subMenu == ResourceList.PAGE_OBJ_RENDERER)
                         || (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                         || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
     boolean austinOnly = ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin();

     // A failed check marks the context invalid unless the page id starts with "HELP_";
     // indexOf(...) != 0 means the prefix is absent, and the rendering below continues either way.
     if ((hasAccess == false || austinOnly) && ctx.getPageId( subMenu ).indexOf("HELP_") != 0)
       ctx.setValid(false);

     ctx.getGUIContext().setCurrentSubMenu( subMenu );
     ctx.getCompanyId();

      out.write( "\n\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n\n" );
      out.write( "\n" );
      out.write( "\n\n" );
 	  String style = "";
    // When GB18030 support is on, this style attribute is spliced into the tooltip cell markup of
    // the script below.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
       style = "style=\"font-family:宋体-18030\"";
      out.write( "\n\n" );
      // show(obj) puts the text of a select's chosen option into a popup, shows it once at zero
      // width to read scrollWidth, hides it, then reopens it at that measured width beside the
      // mouse.
      out.write( "\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by jdoe, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap " );
      out.print( style );
      out.write( "  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n" );

// Server-side timer started here and stopped in the footer script, which reports the elapsed
// milliseconds to the client and to AustinPerformance.
AustinTimer at = new AustinTimer();
  // Locale is built from up to three underscore-separated tokens of the language parameter
  if (null!= fuzaoRequest.getParameter("language")) {
      String language= fuzaoRequest.getParameter("language");
                    String[] langarray= new String[3];
                    StringTokenizer st= new StringTokenizer(language,"_");
	int i=0; 
	// Stops at three tokens so langarray never overflows; unfilled slots stay null and are turned
	// into empty strings below.
	while(i < langarray.length && st.hasMoreTokens()){
                    	langarray[i]= st.nextToken();
	i++;
}
	String lan="";
	if(langarray[0]!=null)
				{
						lan=langarray[0];
				}
	String cont="";
	if(langarray[1]!=null)
				{
						cont=langarray[1];
				}
	String var="";
	if(langarray[2]!=null)
				{
						var=langarray[2];
				}
										ctx.getLocaleContext().setLocale( new Locale(lan,cont,var));
						}
      out.write( "\n\n<html " );
      // Checked after the optional locale change, so a language parameter for a bidi region
      // switches this same response to right-to-left.
      if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
      out.write( " dir=\"RTL\" " );
      }
      out.write( ">\n<head>\n<title>" );
      out.print(Tools.displayTitle( ctx, subMenu ));
      out.write( "</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" );
      out.print( Const.CHARSET_VALUE );
      out.write( "\">\n" );
      out.print(UtilBean.getHeadFont());
      out.write( "\n<script src=\"/js/tools.js\"></script>\n" );
      out.write( "\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n" );
      out.write( "\n" );
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write( "\n" );
      out.print( UtilBean.getAppFont( ctx ) );
      out.write( "\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n" );
      out.write( "\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n" );
      out.write( "\n" );
      out.write( "\n" );
      // getListOfItems starts from the hidden pipe_delim_item_ids value and passes each checked
      // box value to addToDelimited and each unchecked one to deleteFromDelimited, so ids already
      // in the hidden field are kept unless their box is shown and cleared.
      out.write( "\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"" );

  // Localized message text is written inside a double-quoted script string, so it becomes the
  // literal shown by showError when nothing is selected.
  out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString());

      // Deletion submits action_items_form with action_doit 'rm_items' and the id list, but only
      // after the user confirms the localized prompt.
      out.write( "\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"" );

  out.print(ctx.getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString());

      // The bulk edit and clone handlers pick the '_icm' doit variants only when the optional
      // option checkbox exists and is checked; category tree select values are split on '|' and
      // their first part is used as the tree id.
      out.write( "\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('" );
      // The select-category popup receives the destination tree id and later calls postRes with
      // the chosen category ids.
      out.print(Tools.getURL( ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY ) );
      // postRes returns without action when no item is checked, and an empty destination list is
      // refused for 'copy' but treated as uncategorizing for 'move'.
      out.write( "?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"" );

  out.print(ctx.getMessage(ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString());

      out.write( "\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"" );

  out.print(ctx.getMessage(ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY).toString());

      out.write( "\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"" );

  out.print(ctx.getMessage(ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString());

      out.write( "\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"" );

  out.print(ctx.getMessage(ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString());

      // After confirmation the action name maps to 'cp_items', 'mv_items' or 'recategorize_items';
      // any other name shows an error and submits nothing.
      out.write( "\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"" );

  out.print(ctx.getMessage(ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString());

      // check_bulk_add_form validates each checked row by its 1-based row number and submits only
      // when no error text was collected; it returns false so the form's own submit is suppressed.
      out.write( "\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n" );
      out.write( "\n <!--i18n_begin by rroe, 2004-07-17 -->\n " );
      out.write( "\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n<script src=\"/js/tools.js\"></script>\n<script src=\"/js/tree.js\"></script>\n" );

// ds and cat stay null unless both category and catalog ids are valid; listsize then stays 0, so
// the no-items branch runs and ItemSetView never receives them as null.
ItemDataSource ds = null;
StringBuffer sbFilterHTMLPanel = null;
ICatalog cat = null;

// Parsed once and reused for the hidden inputs and for the catalog and category lookups.
int catid = Checks.checkCategoryId(fuzaoRequest.getParameter("cat_id"));   
int ctrid = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
int ctgid = Checks.checkCatalogId(fuzaoRequest.getParameter("ctg_id"));

// ========================================================
// Build hidden inputs
// ========================================================

StringBuffer sbHiddenInputs = new StringBuffer(5000);
// These hidden inputs are handed to ItemSetView only when the list is non-empty; the no-items
// branch never writes them.
sbHiddenInputs.append( new StringBuffer().append("<input type=hidden name=cat_id value=").append(catid).append(">\n").toString());  
sbHiddenInputs.append( new StringBuffer().append("<input type=hidden name=ctr_id value=").append(ctrid).append(">\n").toString());  
sbHiddenInputs.append( new StringBuffer().append("<input type=hidden name=ctg_id value=").append(ctgid).append(">\n").toString());  
 

// ========================================================
// Build Scripting
// ========================================================

StringBuffer sbScripting = new StringBuffer(5000);    

// The close button is printed after the list in both branches, so the popup can always be
// dismissed.
ButtonList blTopButtons = new ButtonList();

blTopButtons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), "onclick='self.close(); return false;'", true));

String sCatDescription = "";
int listsize = 0;
// ctrid is not checked here; the tree is looked up by it only after the category and catalog ids
// pass.
if (Checks.isCategoryIdValid( catid ) && Checks.isCatalogIdValid( ctgid ))
{
  cat = ctx.getCatalogMgr().getCatalogById( ctgid );
  ICategory scat = ctx.getCatalogMgr().getCategoryTreeById(ctrid).getCategory( catid );
  ds = new ItemDataSource( ctx, new CategorySelection (ctx, cat, scat));
    
  listsize = ds.size();

  // The first full path uses a private-use character as separator; HTML-escaping runs before each
  // separator is swapped for the delimiter image markup, so that markup itself is not escaped.
  String escapedDescription = StringUtils.escapeForHTML( (String) scat.getFullPaths("\uf8ff", true).get(0));
  sCatDescription = StringUtils.replaceString(escapedDescription, "\uf8ff", ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1,-1,"absmiddle"));
                        
  // Singular text only for exactly one item; for example 3 items gives "3 items in category
  // '<path>'".
  if (listsize == 1)
    sCatDescription = new StringBuffer().append("1 item in category '").append(sCatDescription).append("'").toString();
  else
    sCatDescription = new StringBuffer().append(listsize).append(" items in category '").append(sCatDescription).append("'").toString();
}

// Zero covers both an invalid id and a valid but empty category.
if(listsize == 0)
{
  TableBean tb = new TableBean(null, ctx, subMenu, "No Items items category", 1, null, null, "");
  tb.addRow(new String[]{"No items returned."});
  out.println(tb.displayTable());
}
else
{
  StringBuffer sbHeader = new StringBuffer(5000);
  StringBuffer sbBody = new StringBuffer(5000);
  // ItemSetView fills the header and body buffers and receives the hidden-input and scripting
  // buffers; the header and body are printed right after it returns.
  ItemSetView.displayItemPopupAttributes( fuzaoRequest, cat, ctx, ds, subMenu, 
    sCatDescription, false, blTopButtons, sbHeader, sbBody, sbHiddenInputs, sbScripting );
  out.write( "\n" );
  out.print(sbHeader);
  out.write( "\n" );
  out.print(sbBody);
  out.write( "\n" );
}
      out.write( "\n<br>\n" );
      out.print(blTopButtons);
      out.write( "\n<p>\n<script language='JavaScript'>\n" );
      // Whatever the item view appended to sbScripting runs inside this script block, after the
      // list markup exists in the page.
      out.print( sbScripting );
      out.write( "\n</script>\n\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n\n" );
      // Client time is measured from initialTime, set in the first script block, up to this point
      // of parsing.
      out.write( "\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n" );
  // Timing failures are only printed, so the closing body and html tags below are still written.
  try {
    at.stop();
    out.println( new StringBuffer().append("sPerformance += \"[Server (ms): ").append(at.getDiff()).append("]\";").toString());
    // Records this request's server time against the page constant.
    AustinPerformance.update(subMenu, at.getDiff());
  }
  catch (Throwable exc) {
    exc.printStackTrace();
  }
      out.write( "\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n\n" );
      out.write( "\n" );
 }
 catch (Throwable t) {

   // A redirect to the static error page is prepared before anything else so the finally below has
   // something to print even if logging or stack formatting fails.
   String errScript = new StringBuffer()
 						.append("<script language=\"JavaScript\">\n")
		 				.append("top.document.location.href = \"")
		 				.append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
		 				.append("\"\n")
		 				.append("</script>\n")
		 				.toString();

   try {
    // AustinException instances are not logged here; any other throwable is logged with its trace.
    if (!(t instanceof AustinException)) {
      Logger.getLogger("jsp.footer").error("Not an AustinException", t);
    }

    // Only when exception_visible is "true" and the user is an Austin user is the redirect
    // replaced by a visible stack trace.
    if ( "true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
      CharArrayWriter cr = new CharArrayWriter(1000);
      PrintWriter prw = new PrintWriter(cr);
      t.printStackTrace(prw);
      errScript = UtilBean.showError(ctx, cr.toString());  
      prw.close();
    }
   } catch (Throwable t2) { }
    finally {
      // Printed in finally, so either the redirect or the stack-trace script reaches the page
      // after any failure in the block above.
      out.println(errScript);
    }
  }
  finally {
    try {
      // Database state is cleaned up, then the performance log is dumped inside its own
      // transaction and committed; a failure rolls back, and cleanUp runs again in the finally
      // either way.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL( subMenu )).toString());  
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
     }
     catch (Throwable t) {
       ctx.getDBContext().rollback();
       t.printStackTrace();
       Logger.getLogger("jsp.footer").error("Performance: rollback", t);
     }
     finally {
       ctx.getDBContext().cleanUp();
     }
     // Unregistered after the database block, pairing with registerJSP at the start of the page
     // body.
     FuzaoThread.unregisterThread();
   }
 }

 /*
  * Handle a pending jspforward
  */
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    java.lang.StringBuffer parmString = new java.lang.StringBuffer("");
    HashMap params = ctx.getGUIContext().getJSPForwardParams();
    if (null != params && params.size() > 0) {
     int j = 0;
     java.util.Iterator itor = params.entrySet().iterator();
     while (itor.hasNext()) {
       Map.Entry me = (Map.Entry) itor.next();
       String key = (String) me.getKey();
       String val = (String) me.getValue();
       if (j == 0) {
           parmString.append( new StringBuffer().append("?").append(key).append("=").append(val).append("").toString() );
        }
        else {
          parmString.append( new StringBuffer().append("&").append(key).append("=").append(val).append("").toString() );  
        }
        j++;
     }
    }
    // The query string's UTF-8 bytes are reinterpreted as ISO-8859-1 characters, so one non-ASCII
    // character such as "é" becomes two characters.
    java.lang.String url = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(parmString.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
    // Cleared before forwarding so the stored URL cannot trigger a forward again on a later
    // request in the same session.
    ctx.getGUIContext().setJSPForwardURL(null);
    // Buffered page output is discarded so the forward target writes the whole response.
    _jspx_out.clear(); // Clear out the JSP output
    pageContext.forward(url);
    return;
 }
      out.write( "\n" );
      out.write( "\n" );
      out.write( "\n" );
    } catch (Throwable t) {
        // Any remaining throwable clears the buffer and is passed to the container's page
        // exception handling.
        out = _jspx_out;
        if( out != null && out.getBufferSize() != 0 )
          out.clearBuffer();
        if( pageContext != null ) pageContext.handlePageException( t );
    } finally {
      // release tags and the page context
      while ( !_jspx_iFastStack.empty() ) {
			((Tag) _jspx_iFastStack.pop()).release();
		}

      // Releases the page context, and with it the writer, whether or not the request failed.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
