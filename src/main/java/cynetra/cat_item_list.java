/*
 * Serves the catalog item list page. It first makes sure a session AustinContext exists and is
 * signed in, then resolves the catalog, category tree, version, selection and category from
 * request parameters and session beans, and checks the catalog's access control group. It then
 * prints a denial alert, renders a load-failure page, or lists the items with pagination, bulk
 * buttons and attribute search. When a single item matches, it instead sets a forward to the data
 * entry screen. A finally block closes the performance log in its own committed transaction, and
 * any forward target set in the GUI context is followed last, discarding buffered output.
 */
package cynetra;

import com.ibm.ccd.content.common.CategorySelection;
import com.ibm.ccd.content.common.CompositeSelection;
import com.ibm.ccd.content.common.EntireCatalogSelection;
import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.common.Selection;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.content.view.CategoryNodeView;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemSetView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.SelectionBean;
import common.context.AustinContext;
import common.enum_.gen.SessionBeanEnum;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.IUserData;
import common.security.interfaces.IUserSettingMgr;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.AddItemInDataEntryScreenWA;
import common.web.webactions.gen.AddItemWA;
import common.web.webactions.gen.CatalogAttributeSearchWA;
import common.web.webactions.gen.ModifyItemsInDataEntryScreenWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;
import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * Servlet page class whose behaviour is all in _jspService. Its only instance state is the logger;
 * the init flag and page id are static and shared by every instance.
 */
public class cat_item_list extends HttpJspBase {

    /**
     * Page identifier for this screen. It keys the privilege lookup, page URL and title, menu
     * breadcrumb, activity log row and every performance timer name below, so changing it moves
     * all of these to another page definition at once.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_LIST;

    static final String cvsHeader =
      "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_item_list.jsp#1 $";
    static final String cvsTagName =
      "$Name:  $";

    /**
     * Logger named after the page. It is used only for the debug traces written when a requested
     * catalog or category cannot be loaded; error reports further down use a separate footer
     * logger.
     */
    Logger logger = Logger.getLogger( "jsp." + "cat_item_list" );

    /**
     * Static flag guarding the first call to _jspx_init. It is checked in _jspService once without
     * a lock and once inside a lock on the instance.
     */
    private static boolean _jspx_inited = false;

/**
 * Empty initialisation hook, called from _jspService on the first request that still sees the
 * static flag false, before that request's page context is created.
 */
public final void _jspx_init() throws JspException {
}

    /**
     * Runs the whole request: context and login check, parameter resolution, branch rendering,
     * database and performance cleanup, and an optional final forward. Any Throwable that escapes
     * is handed to the page context's error handling after the buffer is cleared.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        Stack _jspx_nest_tags = new Stack();

        try {
            // The unlocked read lets later requests skip the lock. The second read inside the lock
            // stops two concurrent first requests from both running the init hook.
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
            // The page context is created with session support, an 8192-character buffer and
            // auto-flush. The buffer size matters because the later out.clear() calls before
            // forwarding rely on output still being unflushed; JspWriter.clear throws an
            // IOException once anything has been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
              out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n\n");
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
              out.write("\n\n");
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
  // Headers that disable browser caching of the list. They can still be set after the writes above
  // because that output is held in the response buffer, not yet committed.
  response.setHeader("Pragma", "no-cache"); 
  response.setHeader("Expires", "-1"); 
  response.setHeader("Cache-Control", "no-cache"); 
              out.write("\n\n");
              out.write("\n\n");

				((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);

              out.write("\n");

// Per-session application context. It is looked up or created below, and every later step reads
// page data, security, messages and database access through it.
AustinContext ctx;

// Locking on the session makes lookup-then-create atomic, so two concurrent requests from one
// session share a single AustinContext instead of each storing their own.
synchronized (session) {
	ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
	if (ctx == null){
    	try {
        	// The context is instantiated through java.beans.Beans with this servlet's class
        	// loader. A missing class is rethrown as InstantiationException; any other failure
        	// becomes a ServletException carrying the cause.
        	ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    	} catch (ClassNotFoundException exc) {
        	throw new InstantiationException(exc.getMessage());
    	} catch (Exception exc) {
        	throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
    	}
    	// Stored in session scope, so the next request from the same session takes the fast path
    	// above.
    	pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
	}
}

              out.write("\n");
 
	// Request wrapper. All parameters and attributes below are read through it rather than through
	// the raw request.
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request); 
	// The parameter defaults to null via checkString. When it is present, the context is
	// re-initialised from this request before the security check, so the same hit that carries
	// login data can also become a valid session.
	String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null); 
	if (null != trigoLogin) { 
		ctx.initializeContextFromRequest(fuzaoRequest);
	}
	// Not signed in: record where to return, drop the buffered markup and forward to the login
	// page. The request ends here, before the thread registration and performance timers that the
	// finally block below expects.
	if(!ctx.getSecurityContext().isValid()) { 
		// not valid
		String returnUrl;
		// A return URL (request path, "?" and query string) is kept only for the secure invoker
		// page or for a request carrying trigo_login. Otherwise null is stored as the forward
		// target.
		if ((subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null!=trigoLogin)) returnUrl = fuzaoRequest.getRequestURI(
  			  	                      ) + "?" + fuzaoRequest.getQueryString(); 
		else returnUrl = null; 

		ctx.getGUIContext().setJSPForwardURL(returnUrl);

              out.write("\n");

                                                                // Discards everything written so far; a forward must
                                                                // not carry partial page output.
                                                                out.clear();
                                                                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
	}

// set when an included header or footer has already forwarded the request
boolean pageForwarded = false;

try {
try {
// Registers this thread under the page URL. The matching unregisterThread call is in the finally
// block at the end of this try, so every path past this point releases it.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
// Clears earlier timings and opens the outer Page:: timer. The finally block ends this timer and
// dumps the whole log.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
// The view action is the page id plus "__view", mapped to an action id. Lacking it fails the check
// unless the page is one of the listed exempt pages (no-privilege, sign-out, effective company,
// renderer, item workflow step).
boolean privilegeCheckFailed = (subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT) &&
	!(ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+
	"__view"))) && (subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu!=ResourceList.PAGE_OBJ_RENDERER) &&
	(subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT);

// Pages flagged Austin-only fail for any context whose isAustin() is false.
boolean austinOnlyCheckFailed = ctx.getPageAustinOnlyFlag(subMenu) && !(ctx.isAustin());

// A failed check does not stop processing. It only clears the context's valid flag, which later
// skips the item action and swaps the body for a no-privilege notice. Page ids beginning with
// HELP_ are never marked invalid.
if ((privilegeCheckFailed || austinOnlyCheckFailed) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0)) ctx.setValid(false);

ctx.getGUIContext().setCurrentSubMenu(subMenu);
// Company captured for the activity log. Austin contexts log this company rather than the user's
// own.
int ctg_company_id = ctx.getCompanyId();

              out.write("\n\n");
              out.write("\n");
              out.write("\n\n");

        // Requested operation. An absent parameter becomes "-1", which, like every value other
        // than get_items, leaves a forward to the catalog console set.
        String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"),"-1");

// Listing size above which the page adds a warning suggesting attribute search instead of sorting
// the whole list.
int MAX_ITEMS_ACCEPTABLE = 25000;

// This target stays set through rendering. The forward block at the end therefore clears the
// buffered page and forwards to the console, so those requests never show the list they render.
if(!doit.equals("get_items")) {
	// anything but a listing request returns to the catalog console afterwards
	ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE));
}

              out.write("\n\n\n");
              // Client helpers. Selected items travel as one pipe-delimited string, built by
              // adding checked boxes to, and removing unchecked ones from, the ids already in
              // pipe_delim_item_ids. Localised messages are printed directly into JavaScript
              // string literals.
              out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
              out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString());
              out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
              out.print(ctx.getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString());
              out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
              // The category picker URL is resolved on the server. The script appends the
              // destination tree id as dst_ctr_id, and the picker reports back through postRes.
              out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
              out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"");
              // In postRes, an empty destination list is rejected for copy but, for move, means
              // uncategorising the items, with its own confirmation text.
              out.print(ctx.getMessage(ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString());
              out.write("\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"");
              out.print(ctx.getMessage(ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY).toString());
              out.write("\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"");
              out.print(ctx.getMessage(ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString());
              out.write("\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"");
              out.print(ctx.getMessage(ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString());
              out.write("\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"");
              out.print(ctx.getMessage(ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString());
              out.write("\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
              out.write("\n\n");

// Session-held beans. The current selection and category tree persist between requests and are
// replaced below when the request names different ones.
SelectionBean selectionBean = SessionBeanBasket.getSelectionBean(ctx);
CategoryTreeBean catTreeBean = SessionBeanBasket.getCatTree(ctx);
ISelection selection = selectionBean.getBean();

boolean catalog_load_failed = false;

ICategoryTree category_tree = catTreeBean.getBean();
// The catalog starts as the one owning the session's selection. catId falls back to it when ctg_id
// is missing or invalid.
ICatalog catalog = selection.getCatalog();

ButtonList bs = new ButtonList();

int catId = Checks.checkCatalogId(fuzaoRequest.getParameter("ctg_id"));

if (!Checks.isCatalogIdValid(catId)) {
    catId = catalog.getId();
}

// the catalog's access control group must allow listing its items
int aclGroupId = catalog.getObjectGroupId();
// The listing permission is checked against the session catalog's group, before any switch to a
// requested catalog. On denial only an alert and a history.go(-1) script are printed, and the
// whole rendering branch is skipped.
if((!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__summary_items,aclGroupId))){ 
    out.println(UtilBean.showAlert(ctx.getMessage(ResourceList.CONSOLE_INFO_CATALOG_ACCESSCONTROLGROUP_NOT_PERMIT_PERFORM_OPERATION_ON_CATALOG).toString())); 
    out.println("<script> history.go(-1);</script>");
} else {
  // Saved selection to apply. It is validated here and used only once the catalog is settled.
  int catalogSelectionId = Checks.checkSelectionId(fuzaoRequest.getParameter("selection_id"));

  int catTreeId = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
  // The tree id falls back to the session tree when ctr_id is missing or invalid.
  if(!Checks.isCategoryTreeIdValid(catTreeId)){
    catTreeId = category_tree.getId();
  }

  int version = Checks.checkVersionId(fuzaoRequest.getParameter("version_id"));
  // The version falls back to the session category tree's version, not the catalog's, so a tree at
  // another version than the catalog makes the catalog reload below.
  if (!Checks.isVersionIdValid(version)) {
    version = category_tree.getVersionId();
  }

  boolean catalog_access_denied = false;
  // The requested catalog version is loaded only when the id or version differs. It replaces the
  // session catalog bean only if its own group also grants listing; otherwise
  // catalog_access_denied is set and the session bean stays unchanged.
  if (catId != catalog.getId() || version != catalog.getVersionId()) {
    try {
	    ICatalog requestedCatalog = ctx.getCatalogMgr().getCatalogByIdVersion(catId, version);

        // the requested catalog's access control group must allow listing its items as well
        if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__summary_items, requestedCatalog.getObjectGroupId())) {
            catalog_access_denied = true;
        } else {
            catalog = requestedCatalog;
            SessionBeanBasket.getCtg(ctx).setBean(catalog);
        }
    } catch (AustinException e) {
        // An AustinException here means the catalog no longer exists in that version. The page
        // shows a refresh-the-left-pane message instead of failing.
        logger.debug("caught exception for attempting to click on an invalid catalog ... will display a gracious error message to refresh the left pane", e);
        catalog_load_failed = true;
    }
  }

// Three outcomes follow. A load failure renders a header, message and footer; access denial prints
// an alert and goes back; and only the remaining case resolves the selection and category and
// builds the list.
if (catalog_load_failed) {

              out.write("\n");
  // Shared header, included with flushing. If it sets the forward.seen attribute to "true", the
  // message and footer are skipped, and pageForwarded later suppresses trailing output and the
  // final forward.
  JspRuntimeLibrary.include(fuzaoRequest, response, "/utils/header.jsp.include" + "", out, true);

  if("true".equals(fuzaoRequest.getAttribute("javax.servlet.forward.seen"))) {
    pageForwarded = true;
  } else {
              out.write("\n");
  out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SPEC_INFO_SELECTED_CATALOG_NO_LONGER_EXISTS_IN_VERSION_REFRESH_LEFT_PANE).toString()));

              out.write("\n");
  // The scroller is built from the button list before the buttons themselves are printed.
  out.print( ctx.getGUIContext().getLook().getScroller(subMenu, bs) );

              out.write("\n");
  out.print(bs);

              out.write("\n");
  // The footer gets the same check as the header, because the footer can also forward.
  JspRuntimeLibrary.include(fuzaoRequest, response, "/utils/footer.jsp.include" + "", out, true);

    if("true".equals(fuzaoRequest.getAttribute("javax.servlet.forward.seen"))) {
      pageForwarded = true;
    } else {
              out.write("\n");
    }
  }

					}
    else if (catalog_access_denied) {
      out.println(UtilBean.showAlert(ctx.getMessage(ResourceList.CONSOLE_INFO_CATALOG_ACCESSCONTROLGROUP_NOT_PERMIT_PERFORM_OPERATION_ON_CATALOG).toString())); 
      out.println("<script> history.go(-1);</script>");
    }
    else {

      // A valid selection_id loads that saved selection of the resolved catalog; otherwise the
      // selection covers the entire catalog. The session bean is replaced either way, so the next
      // request inherits it.
      if (Checks.isSelectionIdValid(catalogSelectionId)) {
        selection = new Selection(ctx, catalog, catalogSelectionId);
      } else {
        selection = new EntireCatalogSelection(ctx, catalog);
      }
      selectionBean.setBean(selection);

      // category_tree_id_for_bean switches the session tree bean to another tree of the resolved
      // catalog, and only when it differs from the tree in hand.
      int catTreeId_for_bean = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("category_tree_id_for_bean"));
      if (Checks.isCategoryTreeIdValid(catTreeId_for_bean)) {
          if (catTreeId_for_bean != category_tree.getId()) {
          category_tree = catalog.getCategoryTree(catTreeId_for_bean);
          catTreeBean.setBean(category_tree);
        }
      }

      // A differing ctr_id or version loads that tree version for this request only. Unlike the
      // switch above, it is not stored in the session bean.
      if (catTreeId != category_tree.getId() || version != category_tree.getVersionId()) {
        category_tree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(catTreeId, version);
      }

      ICategory category = null;
      boolean category_load_failed = false;

      // Selected category id. The value -3 and invalid ids both mean no specific category.
      int catgy_id = Checks.checkCategoryId(fuzaoRequest.getParameter("selected_category"));

      // category id -3 stands for the items not assigned to any category
      if (Checks.isCategoryIdValid(catgy_id) && catgy_id != -3) {
          // A loaded category is also saved in the session under the CAT_ENUM key. A failed load
          // sets category_load_failed and leaves category null, which selects the refresh-message
          // branch.
          try {
              category = category_tree.getCategory(catgy_id);
              ctx.getSessionContext().saveIntoSession(((common.enum_.Enum) SessionBeanEnum.CAT_ENUM).db, category);
          } catch (AustinException e) {
              logger.debug("caught exception for attempting to click on an invalid category ... will display a gracious error message to refresh the left pane", e);
              category_load_failed = true;
          }
       }

      // Back navigation for this listing. The hidden inputs replay it as doit=get_items with
      // catalog, tree, catalog version and category. For example, catalog 12, tree 7, version 3
      // and category 40 produce ctg_id=12, ctr_id=7, version_id=3, selected_category=40 and
      // category_tree_id_for_bean=7.
      BackLink backLink = new BackLink(fuzaoRequest);
      StringBuffer post_data_for_back_link = new StringBuffer(5000);
      post_data_for_back_link.append("<input type=hidden name=doit value=get_items>\n<input type=hidden name=ctg_id value=" + catalog.getId() + ">\n"
          + "<input type=hidden name=ctr_id value=" + category_tree.getId() + ">\n"
          + "<input type=hidden name=version_id value=" + catalog.getVersionId() + ">\n"
          + "<input type=hidden name=selected_category value=" + catgy_id + ">\n"
          + "<input type=hidden name=category_tree_id_for_bean value=" + category_tree.getId() + ">\n");
      StringBuffer js_code = new StringBuffer(5000);
      // The back link is the first button added, so it comes before the add and list buttons.
      bs.addButton(ctx, backLink);

      // Bulk edit, bulk clone and add are enabled for every non-lookup catalog. For lookup
      // catalogs they are enabled only when the catalog is modifiable.
      boolean bulk_edittable = false;
      boolean bulk_cloneable = false;
      boolean addable = false;
      catalog.getObjectGroupId();
      boolean modifiable = catalog.isModifiable();
      boolean ro;
      if (!catalog.isLkp()) {
          bulk_edittable = true;
          bulk_cloneable = true;
          ro = true;
          addable = true;
      } else {
          if (modifiable) {
              bulk_edittable = true;
              bulk_cloneable = true;
              addable = true;
          }
          ro = true;
      }

// Full page whose body, while the context is valid, shows the message that the user has no
// privileges to see the catalog, followed by the scroller and buttons.
if (!ro) {

              out.write("\n");
              out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n");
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
              out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
              out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
              out.write("\n");
              out.write("\n");
 
// An extra font-family style for the hover popup is added only when the GB18030_enabled setting is
// "on"; the default "off" leaves it empty.
String fontStyle = ""; 
if(Configuration.getValue("GB18030_enabled","off").equals("on")){ 
	fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\""; 
} 

              out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
              out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
              out.print(fontStyle);
              out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

AustinTimer atimer = new AustinTimer();
// A locale parameter such as "en_US" is split on underscores into language "en", country "US" and
// an empty variant. Missing parts stay empty, so "fr" gives Locale("fr","",""). The result
// replaces the context locale before the header below is rendered.
if ( fuzaoRequest.getParameter("locale") != null ) {
       String locString = fuzaoRequest.getParameter("locale");
       String language, country, variant;
       country=""; variant=""; language="";
       StringTokenizer tklocale = new StringTokenizer(locString,"_");
       if (tklocale.hasMoreTokens()) {
       language = tklocale.nextToken();
       if (tklocale.hasMoreTokens()) {
       country = tklocale.nextToken();
       if (tklocale.hasMoreTokens()) {
       variant = tklocale.nextToken();
	    }
	 }
     }
	 ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
}

        // Bit 0 of the user's log flag enables activity logging: one row per page view with user,
        // company, this page id and the current time.
        if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
          int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
          int company_id = (ctx.isAustin())?ctg_company_id:((IUserData) ctx.getSecurityContext()).getCompanyId();
          GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(user_id,company_id,subMenu, new Date()));
	}
	
  	// Records this page in the local context.
  	ctx.getLocalContext().setPage(subMenu);  // subMenu could be page id or menu id
	ctx.getPerfLog().begin("Page::Header::"  + ctx.getPageURL(subMenu));
	// A display_look parameter rebuilds the look before the stylesheet, scroller and bottom row
	// are taken from it.
	if (null != fuzaoRequest.getParameter("display_look") )
		ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      out.write("\n\n<html ");
    // Right-to-left regions get dir="RTL" on the html element.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
     out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
              out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");
 
// Session timeout in seconds, with 1800 as the fallback given to checkInt; the warning comes one
// sixth earlier. With 1800, warn_interval is 300, timers fire at (1800-300)*1000 = 1500000 ms, and
// the message says 300/60 = 5 minutes.
int interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); 
int warn_interval = interval / 6; 

              out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((interval-warn_interval)*1000);
              out.write(")\n        {\n            if (window.confirm(\"");
              out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_interval / 60)}));
              out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((interval-warn_interval)*1000);
              out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
              out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_interval / 60)}));
              out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              // IE4 browsers submit a reset form into a hidden iframe after confirming. Other
              // browsers open a small popup that confirms and submits from there. When the time
              // since the last post is still short, both re-arm for the remaining milliseconds.
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
              out.print(UtilBean.getToolbarPos(ctx));
              out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Breadcrumb HTML is built from the current menu outward, each parent prepended with a separator.
StringBuffer pathHtml = new StringBuffer();
StringBuffer path = new StringBuffer();

String title_temp;
String img_path;

TopMenu2  tmpMenu  = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(tmpMenu.getColorSchemeName());

pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(tmpMenu.getMainPageName(ctx));
path.append("</font></b></td>");

// Example: menu C under B under root A. The path starts as cell C. B is prepended as a link with
// B's main page name, then A is prepended using A's plain name, giving A > B > C.
while (tmpMenu.getParentMenu() != null) { 
 tmpMenu= tmpMenu.getParentMenu();
	// Only the root menu uses getName; intermediate menus use their main page name as the link
	// text.
	if (tmpMenu.getParentMenu() == null) {
		title_temp = tmpMenu.getName();
	} else {
		title_temp = tmpMenu.getMainPageName(ctx);
	}
	StringBuffer path1 = path;
	path = new StringBuffer();
	path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	path.append( ctx.getPageURL(tmpMenu.getMainPageId()) );
	path.append("'><b><font color='#111111'>");
	path.append(title_temp);
	path.append("</font></b></a></td>");
	img_path = "<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>";
	path.append(img_path);
	path.append(path1);
}
pathHtml.append(path);
pathHtml.append("</tr></table>");

              out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages with the add flag register a link in the left frame's last-visited module, reached
 // through top.frames[0].frames[0].frames[0] with null checks at each level.
 if  (ctx.getPageAddFlag(subMenu))  {

	String MenuTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+

	"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+

	ctx.getPageTitle(subMenu) + "</td></a>";

              out.write("\n   page_bookmark_mylinks_submenu_id = '");
              out.print(ctx.getPageId(subMenu));
              out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
              out.print(subMenu);
              out.write("', '");
              out.print(StringUtils.escapeForJS(MenuTitle));
              out.write("');\n           }\n        }\n    }\n");
 } 
              // Pushes the breadcrumb into the parent document's path_of_active_page element, if
              // the parent has one.
              out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
              out.print( pathHtml.toString() ); 
              out.write("\";\n    }\n}\n\n</script>\n\n");
  // Hidden inputs carrying the numeric page id and its string page id.
  out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" ); 
  out.println(  "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" ); 
ctx.getPerfLog().end("Page::Header::"  + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"  +  ctx.getPageURL(subMenu));
// An invalid context gets only the warning paragraph. Resetting valid to true limits the failed
// privilege check to this one response.
if (!(ctx.isValid())) { 
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1)); 
  out.println("You do not have privilege to access this page.<br>"); 
  out.println(ctx.getGUIContext().getLook().endParagraph()); 
    ctx.setValid(true);
} else {  

              out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
              out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
              out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
              out.write("\n");
  out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_NO_PRIVILEGES_TO_SEE_CATALOG).toString())); 
              out.write("\n");
  out.print( ctx.getGUIContext().getLook().getScroller(subMenu, bs) );

              out.write("\n");
  out.print(bs);

              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n\n\n<!-- start footer -->\n\n");
 }  // is menu access Valid

ctx.getPerfLog().end("Page::Body::"  + ctx.getPageURL(subMenu));

              out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timer failures are printed and swallowed so the footer row still renders.
try { 
  atimer.stop(); 
  out.println("sPerformance += \"[Server (ms): " + atimer.getDiff() + "]\";"); 
  AustinPerformance.update(subMenu,atimer.getDiff()); 
} catch(Throwable thrw) { thrw.printStackTrace(); } 
              out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu ) );
              out.write("       \n\n</body>\n</html>\n");
              out.write("\n");
              out.write("\n");

	  } else if (category_load_failed) {

              // The category could not be loaded. The same page frame is rendered, but the body
              // shows the message that the selected catalog no longer exists in that version and
              // asks for the left pane to be refreshed.
              out.write("\n");
              out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n");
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
              out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
              out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
              out.write("\n");
              out.write("\n");
 
String fontStyle = ""; 
if(Configuration.getValue("GB18030_enabled","off").equals("on")){ 
	fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\""; 
} 

              out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
              out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
              out.print(fontStyle);
              out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

AustinTimer atimer = new AustinTimer();
// This branch reads the locale parameter again, so a requested locale applies to this page too.
if ( fuzaoRequest.getParameter("locale") != null ) {
       String locString = fuzaoRequest.getParameter("locale");
       String language, country, variant;
       country=""; variant=""; language="";
       StringTokenizer tklocale = new StringTokenizer(locString,"_");
       if (tklocale.hasMoreTokens()) {
       language = tklocale.nextToken();
       if (tklocale.hasMoreTokens()) {
       country = tklocale.nextToken();
       if (tklocale.hasMoreTokens()) {
       variant = tklocale.nextToken();
	    }
	 }
     }
	 ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
}

        // Activity logging follows the same bit-0 rule here as in the other branches.
        if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
          int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
          int company_id = (ctx.isAustin())?ctg_company_id:((IUserData) ctx.getSecurityContext()).getCompanyId();
          GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(user_id,company_id,subMenu, new Date()));
	}
	
  	ctx.getLocalContext().setPage(subMenu);  // subMenu could be page id or menu id
	ctx.getPerfLog().begin("Page::Header::"  + ctx.getPageURL(subMenu));
	if (null != fuzaoRequest.getParameter("display_look") )
		ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      out.write("\n\n<html ");
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
     out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
              out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");
 
// The same timeout arithmetic applies: the fallback of 1800 seconds gives a 1500000 ms keep-alive
// delay.
int interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); 
int warn_interval = interval / 6; 

              out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((interval-warn_interval)*1000);
              out.write(")\n        {\n            if (window.confirm(\"");
              out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_interval / 60)}));
              out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((interval-warn_interval)*1000);
              out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
              out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_interval / 60)}));
              out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
              out.print(UtilBean.getToolbarPos(ctx));
              out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer pathHtml = new StringBuffer();
StringBuffer path = new StringBuffer();

String title_temp;
String img_path;

TopMenu2  tmpMenu  = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(tmpMenu.getColorSchemeName());

pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(tmpMenu.getMainPageName(ctx));
path.append("</font></b></td>");

// The breadcrumb loop here matches the one above and ends when a menu has no parent.
while (tmpMenu.getParentMenu() != null) { 
 tmpMenu= tmpMenu.getParentMenu();
	if (tmpMenu.getParentMenu() == null) {
		title_temp = tmpMenu.getName();
	} else {
		title_temp = tmpMenu.getMainPageName(ctx);
	}
	StringBuffer path1 = path;
	path = new StringBuffer();
	path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	path.append( ctx.getPageURL(tmpMenu.getMainPageId()) );
	path.append("'><b><font color='#111111'>");
	path.append(title_temp);
	path.append("</font></b></a></td>");
	img_path = "<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>";
	path.append(img_path);
	path.append(path1);
}
pathHtml.append(path);
pathHtml.append("</tr></table>");

              out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 if  (ctx.getPageAddFlag(subMenu))  {

	String MenuTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+

	"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+

	ctx.getPageTitle(subMenu) + "</td></a>";

              out.write("\n   page_bookmark_mylinks_submenu_id = '");
              out.print(ctx.getPageId(subMenu));
              out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
              out.print(subMenu);
              out.write("', '");
              out.print(StringUtils.escapeForJS(MenuTitle));
              out.write("');\n           }\n        }\n    }\n");
 } 
              out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
              out.print( pathHtml.toString() ); 
              out.write("\";\n    }\n}\n\n</script>\n\n");
  out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" ); 
  out.println(  "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" ); 
ctx.getPerfLog().end("Page::Header::"  + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"  +  ctx.getPageURL(subMenu));
// The no-privilege notice replaces the refresh message when the earlier page check failed.
if (!(ctx.isValid())) { 
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1)); 
  out.println("You do not have privilege to access this page.<br>"); 
  out.println(ctx.getGUIContext().getLook().endParagraph()); 
    ctx.setValid(true);
} else {  

              out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
              out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
              out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
              out.write("\n");
  // Only the message, scroller and buttons form the body; no item listing is attempted without a
  // category.
  out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SPEC_INFO_SELECTED_CATALOG_NO_LONGER_EXISTS_IN_VERSION_REFRESH_LEFT_PANE).toString())); 
              out.write("\n");
  out.print( ctx.getGUIContext().getLook().getScroller(subMenu, bs) );

              out.write("\n");
  out.print(bs);

              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n\n\n<!-- start footer -->\n\n");
 }  // is menu access Valid

ctx.getPerfLog().end("Page::Body::"  + ctx.getPageURL(subMenu));

              out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try { 
  atimer.stop(); 
  out.println("sPerformance += \"[Server (ms): " + atimer.getDiff() + "]\";"); 
  AustinPerformance.update(subMenu,atimer.getDiff()); 
} catch(Throwable thrw) { thrw.printStackTrace(); } 
              out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu ) );
              out.write("       \n\n</body>\n</html>\n");
              out.write("\n");
              out.write("\n");

	  } else {

// Back link to this listing carrying the replay inputs. It is embedded in the category attribute
// form and the attribute search form so both can return here.
BackLink itemListLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.GENERAL_INFO_ITEM_LIST).toString(), post_data_for_back_link.toString());
// The item action named by the request runs only for a valid context, before the data source below
// is built. Its returned markup is printed at the top of the body.
String actionResult = ctx.isValid() ? ItemAction.doAction(fuzaoRequest, ctx) : "";
ItemDataSource src;
String items_heading_string;
// With a specific category, the items are those matching both the category and the session
// selection, combined in a composite selection.
if (Checks.isCategoryIdValid(catgy_id) && catgy_id != -3) {
    CategorySelection categorySelection = new CategorySelection(ctx, catalog, category);
    CompositeSelection compositeSelection = new CompositeSelection(ctx, categorySelection, selection);
    src = new ItemDataSource(ctx, compositeSelection);
    // The heading uses the first of the category's sorted display paths, built with the delimiter
    // image between levels, and takes element 0 of that path entry. Clicking it submits
    // category_attr_form.
    String categoryPath = ((String[]) category.getFullDisplayPathsAndRawPathsSorted(ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"), "/", "").get(0))[0];
    items_heading_string = "<a href='' onclick='document.category_attr_form.submit(); return false'><font color='"
        + ctx.getGUIContext().getLook().getTableHeaderLinkColor() + "'>Hierarchy '" + categoryPath + "'</font></a>";
} else {
    // Without a specific category, tree id plus -3 selects the items not assigned anywhere in this
    // tree, still intersected with the session selection.
    CategorySelection categorySelection = new CategorySelection(ctx, catalog, category_tree.getId(), -3);
    CompositeSelection compositeSelection = new CompositeSelection(ctx, categorySelection, selection);
    src = new ItemDataSource(ctx, compositeSelection);
    items_heading_string = ctx.getMessage(ResourceList.HIERARCHY_INFO_HIERARCHY_UNASSIGNED_ITEMS).toString();
}

// with the "No" user setting a single found item opens straight in the data entry screen
boolean openSingleItemDirectly = false;
// A setting value of "No", or an absent value (the default given to checkString), turns on opening
// a lone item directly.
if ("No".equals(StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(((common.enum_.Enum) UserSettingEnum.USE_ONE_ITEM_LIST_ENUM).db, "DEFAULT_INSTANCE"), "No"))) {
    openSingleItemDirectly = true;
}

// The list is rendered unless direct opening is on and the source holds exactly one item; zero
// items or two or more always give the list.
if (!openSingleItemDirectly || src.size() != 1) {

              out.write("\n");
              out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n");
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
              out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
              out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
              out.write("\n");
              out.write("\n");
 
String fontStyle = ""; 
if(Configuration.getValue("GB18030_enabled","off").equals("on")){ 
	fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\""; 
} 

              out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
              out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
              out.print(fontStyle);
              out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

AustinTimer atimer = new AustinTimer();
if ( fuzaoRequest.getParameter("locale") != null ) {
       String locString = fuzaoRequest.getParameter("locale");
       String language, country, variant;
       country=""; variant=""; language="";
       StringTokenizer tklocale = new StringTokenizer(locString,"_");
       if (tklocale.hasMoreTokens()) {
       language = tklocale.nextToken();
       if (tklocale.hasMoreTokens()) {
       country = tklocale.nextToken();
       if (tklocale.hasMoreTokens()) {
       variant = tklocale.nextToken();
	    }
	 }
     }
	 ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
}

        if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
          int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
          int company_id = (ctx.isAustin())?ctg_company_id:((IUserData) ctx.getSecurityContext()).getCompanyId();
          GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(user_id,company_id,subMenu, new Date()));
	}
	
  	ctx.getLocalContext().setPage(subMenu);  // subMenu could be page id or menu id
	ctx.getPerfLog().begin("Page::Header::"  + ctx.getPageURL(subMenu));
	if (null != fuzaoRequest.getParameter("display_look") )
		ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
      out.write("\n\n<html ");
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
     out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
              out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");
 
int interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800); 
int warn_interval = interval / 6; 

              out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((interval-warn_interval)*1000);
              out.write(")\n        {\n            if (window.confirm(\"");
              out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_interval / 60)}));
              out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print((interval-warn_interval)*1000);
              out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
              out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_interval / 60)}));
              out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print((interval-warn_interval)*1000);
              out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
              out.print(UtilBean.getToolbarPos(ctx));
              out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer pathHtml = new StringBuffer();
StringBuffer path = new StringBuffer();

String title_temp;
String img_path;

TopMenu2  tmpMenu  = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(tmpMenu.getColorSchemeName());

pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
path.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
path.append("<b><font color='#111111'>");
path.append(tmpMenu.getMainPageName(ctx));
path.append("</font></b></td>");

while (tmpMenu.getParentMenu() != null) { 
 tmpMenu= tmpMenu.getParentMenu();
	if (tmpMenu.getParentMenu() == null) {
		title_temp = tmpMenu.getName();
	} else {
		title_temp = tmpMenu.getMainPageName(ctx);
	}
	StringBuffer path1 = path;
	path = new StringBuffer();
	path.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	path.append( ctx.getPageURL(tmpMenu.getMainPageId()) );
	path.append("'><b><font color='#111111'>");
	path.append(title_temp);
	path.append("</font></b></a></td>");
	img_path = "<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>";
	path.append(img_path);
	path.append(path1);
}
pathHtml.append(path);
pathHtml.append("</tr></table>");

              out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 if  (ctx.getPageAddFlag(subMenu))  {

	String MenuTitle = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+

	"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+

	ctx.getPageTitle(subMenu) + "</td></a>";

              out.write("\n   page_bookmark_mylinks_submenu_id = '");
              out.print(ctx.getPageId(subMenu));
              out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
              out.print(subMenu);
              out.write("', '");
              out.print(StringUtils.escapeForJS(MenuTitle));
              out.write("');\n           }\n        }\n    }\n");
 } 
              out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
              out.print( pathHtml.toString() ); 
              out.write("\";\n    }\n}\n\n</script>\n\n");
  out.println( "<input type=hidden name=pageId value='" + subMenu + "'>" ); 
  out.println(  "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>" ); 
ctx.getPerfLog().end("Page::Header::"  + ctx.getPageURL(subMenu));
ctx.getPerfLog().begin("Page::Body::"  +  ctx.getPageURL(subMenu));
if (!(ctx.isValid())) { 
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning",-1)); 
  out.println("You do not have privilege to access this page.<br>"); 
  out.println(ctx.getGUIContext().getLook().endParagraph()); 
    ctx.setValid(true);
} else {  

              out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
              out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
              out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
              out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
              out.write("\n");
      out.println(actionResult);
    // Non-lookup catalogs add through the data entry screen with one new item. Lookup catalogs use
    // the plain add action.
    if (bulk_edittable || bulk_cloneable || addable) {
               if (addable) {
                  if( !catalog.isLkp() ) {
		    bs.addButton(new AddItemInDataEntryScreenWA
				 (ctx, catalog.getId(), category_tree.getId(), catgy_id, 1).getSubmit
				 (ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON_LONG),
				  true));
		  }else {
		    bs.addButton(new AddItemWA(ctx, catalog.getId(), category_tree.getId(),catgy_id).getSubmit(ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON_LONG), true));
	    }
	  }
	}
	
  // Zero-based row offset from the paging controls. A non-numeric value makes parseInt throw,
  // which sends the request to the error handler below.
  String repaginate_start_at_row = StringUtils.checkString(fuzaoRequest.getParameter("repaginate_start_at_row"), "0");

  int n_rows_returned = src.size();
  int max_rows = ItemSetView.getPageSize(ctx, catalog);
  // Example with 120 items and page size 50. Offset "0" gives start 1; 119 is not below 50, so end
  // = 1+49 = 50. Offset "100" gives start 101; 19 is below 50, so end = 101+19 = 120.
  int start_at_row = (n_rows_returned == 0) ? 0 : (Integer.parseInt(repaginate_start_at_row) + 1);

  int end_at_row = start_at_row + (((n_rows_returned - start_at_row) < max_rows) ? (n_rows_returned - start_at_row) :  (max_rows -1));
  // Offset "150" with 120 items gives start 151 and end 120. Because end is below start, paging
  // resets to rows 1 through min(50,120) = 50.
  if (end_at_row < start_at_row) {
    start_at_row = 1;
    end_at_row = Math.min(max_rows, n_rows_returned);
  } 

  // The range text is added only to the heading passed to the listing view. The empty-table
  // heading below uses the bare heading.
  String table_heading = items_heading_string + " (Items " + start_at_row + "-" + end_at_row + " of " + n_rows_returned + ")";
  // No items: a one-column table shows the empty message, with a back link to the page's #results
  // anchor.
  if (n_rows_returned == 0) {
    TableBean table = new TableBean(null, ctx, subMenu, items_heading_string, 1,null,null,"");
    table.addRow(new String[] { ctx.getMessage(ResourceList.ITEM_INFO_NO_ITEMS_RETURNED).toString() });
    out.println(table.displayTable());

    BackLink b1 = (new BackLink(fuzaoRequest)).addNewLink(ctx.getPageURL(subMenu)+"#results", ctx.getPageTitle(subMenu), post_data_for_back_link.toString());

    // Both add forms are emitted because the add button chosen above submits one of them even when
    // the list is empty.
    bs.addFormOrJsAfterButtons(AddItemInDataEntryScreenWA.getFormAndJS(ctx, b1));
    bs.addFormOrJsAfterButtons(AddItemWA.getFormAndJS(ctx, b1));
    
  } else {

    StringBuffer attrs_html = new StringBuffer(5000);
    StringBuffer attrs_js = new StringBuffer(5000);

    // The listing view writes into attrs_html, attrs_js, js_code and the button list instead of
    // printing. The HTML and script are printed right after, and js_code and the buttons further
    // down.
    ItemSetView.displayItemListAttributes(fuzaoRequest,catalog,category_tree,ctx,src,selection,subMenu,table_heading, ro, bulk_edittable, bulk_cloneable,true,false,false,Checks.checkVersionId(null),category,bs,attrs_html,attrs_js,post_data_for_back_link,js_code);    

              out.write("\n");
      out.print(attrs_html);

              out.write("\n");
      out.print(attrs_js);

              out.write("\n");

  }

 // Above 25000 items the warning offers the attribute search page instead of sorting the list.
 if (n_rows_returned > MAX_ITEMS_ACCEPTABLE) { 

              out.write("\n  <table width=600 cellspacing=5 cellpadding=0 border=0>\n        <tr>\n          <td>");
      out.print(ctx.getImage(ResourceList.COMMON_IMAGE_WARNING));
              out.write("</td>\n          <td><b>Warning: </b> There are more than ");
      out.print(MAX_ITEMS_ACCEPTABLE);
              out.write("\n          items found in this category; sorting these will be slow. For faster results, use the\n           ");
      out.print((new CatalogAttributeSearchWA(ctx, catalog.getId(), catalog.getVersionId())).getSubmit("search"));
              out.write("\n           page to find a particular item in this category.\n          </td>\n        </tr>\n  </table>\n");
 } 

  (new BackLink(fuzaoRequest)).addNewLink(ctx.getPageURL(subMenu)+"#results", ctx.getPageTitle(subMenu), post_data_for_back_link.toString());

              out.write("\n<br>\n");

  // Search form and script, carrying the back link to this listing.
  out.print( CatalogAttributeSearchWA.getFormAndJS(ctx, itemListLink));

              // The form submitted by the category heading link opens the category in the data
              // entry page for the same tree and version.
              out.write("\n\n<form method=post name=category_attr_form\naction=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
              out.write("\"\nonsubmit='return true'>\n<input type=hidden name=doit value='");
      out.print(CategoryNodeView.DOIT_VIEW_CATEGORY);
              out.write("'>\n<input type=hidden name=category_id value='");
      out.print(catgy_id);
              out.write("'>\n<input type=hidden name=ctr_id value='");
      out.print(catTreeId);
              out.write("'>\n<input type=hidden name=version_id value='");
      out.print(version);
              out.write("'>\n");
      out.print(itemListLink.getIntoForm());
              out.write("\n</form>\n\n<p>\n\n<script language='JavaScript'>\n");
      // Script collected by the listing view, placed after the forms it refers to.
      out.print(js_code);
              out.write("\n</script>\n\n");
      out.print( ctx.getGUIContext().getLook().getScroller(subMenu, bs) );

              out.write("\n");
      out.print(bs);

              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n");
              out.write("\n\n\n<!-- start footer -->\n\n");
 }  // is menu access Valid

ctx.getPerfLog().end("Page::Body::"  + ctx.getPageURL(subMenu));

              out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try { 
  atimer.stop(); 
  out.println("sPerformance += \"[Server (ms): " + atimer.getDiff() + "]\";"); 
  AustinPerformance.update(subMenu,atimer.getDiff()); 
} catch(Throwable thrw) { thrw.printStackTrace(); } 
              out.write("\n// alert(sPerformance);\n</script>\n\n");
  out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu ) );
              out.write("       \n\n</body>\n</html>\n");
              out.write("\n");
              out.write("\n");

} else {
    // exactly one item: open it in the data entry screen instead of listing it
    ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
    // Direct open: parameters for the item data entry page, which the final forward block turns
    // into a query string. Only the first id of the single-item source is passed.
    ctx.getGUIContext().setJSPForwardParam("catalog_id", "" + catalog.getId());
    ctx.getGUIContext().setJSPForwardParam("category_tree_id", "" + catTreeId);
    ctx.getGUIContext().setJSPForwardParam("category_id", "" + catgy_id);
    ctx.getGUIContext().setJSPForwardParam("version_id", "" + catalog.getVersionId());
    ctx.getGUIContext().setJSPForwardParam("item_ids", src.getItemIdSource().getIds()[0] + "");
    ctx.getGUIContext().setJSPForwardParam("doit", ModifyItemsInDataEntryScreenWA.DOIT);
}
	  }
    }
}

// Trailing markup is written only when no included header or footer has forwarded.
if (!pageForwarded) {
              out.write("\n\n\n");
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
} catch (Throwable thrw) {
    // send the browser to the error page, or show the stack trace where that is allowed
    String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \""
        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
    try {
        // Errors other than AustinException are logged to the footer logger. Every error becomes
        // either a script sending the top window to the static error page or, where allowed, a
        // stack trace.
        if (!(thrw instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", thrw);
        }
        // The stack trace is shown instead of the redirect only when exception_visible is "true"
        // and the context is an Austin context.
        if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            CharArrayWriter stackTrace = new CharArrayWriter(1000);
            PrintWriter stackTraceWriter = new PrintWriter(stackTrace);
            thrw.printStackTrace(stackTraceWriter);
            errorScript = UtilBean.showError(ctx, stackTrace.toString());
            stackTraceWriter.close();
        }
    } catch (Throwable ignored) {
    } finally {
        // Printed even when building the trace failed, because the failure is ignored and this
        // runs in finally.
        out.println(errorScript);
    }
}
} finally {
    try {
        // Closing sequence: clean up database state, end the outer page timer, open a transaction,
        // dump the performance log and commit it, so the timings are stored apart from the page's
        // own work.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable thrw) {
        // If any closing step fails, the dump is rolled back, and the cleanup in the inner finally
        // still runs.
        ctx.getDBContext().rollback();
        thrw.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", thrw);
    } finally {
        ctx.getDBContext().cleanUp();
    }
    // Releases the thread registration made at the start of this try.
    FuzaoThread.unregisterThread();
}

// A forward already done by an included header or footer ends the request here.
if (pageForwarded) {
    return;
}

// forward to the URL and parameters the page has set, if any
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
              // No forward target was set, so only whitespace is added to the rendered page.
              out.write("\n");
              out.write("\n");
              out.write("\n");
} else {
    // Forward parameters become a query string: the first entry gets "?", later ones "&". Order
    // follows HashMap iteration, not the order in which the parameters were set.
    StringBuffer forwardParams = new StringBuffer("");
    HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null != jspForwardParams && jspForwardParams.size() > 0) {
        int paramIndex = 0;
        Iterator iterator = jspForwardParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // For example, entries doit=X and item_ids=5 produce "?doit=X&item_ids=5" or
            // "?item_ids=5&doit=X", depending on iteration order.
            if (paramIndex == 0) {
                forwardParams.append("?" + key + "=" + value + "");
            } else {
                forwardParams.append("&" + key + "=" + value + "");
            }
            paramIndex++;
        }
    }
    // The query is re-read byte by byte: ASCII passes unchanged, while a character such as é
    // becomes two characters, one per UTF-8 byte.
    String forwardUrl = ctx.getGUIContext().getJSPForwardURL()
        + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
    // The target is cleared so the next request in this session does not follow it again.
    ctx.getGUIContext().setJSPForwardURL(null);
    // The rendered page is dropped so only the forwarded page reaches the browser; this depends on
    // the output still being buffered.
    out.clear();
    pageContext.forward(forwardUrl);
}
        } catch (Throwable t) {
            // The buffer is cleared only when one exists, so the error page does not follow
            // partial output.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        }

        /**
         * release pooled tags
         */
        finally {
            // Releases any tags left on the stack before the page context goes back to the
            // factory.
            while (!_jspx_nest_tags.empty()) {
                ((Tag)_jspx_nest_tags.pop()).release();
            }
            // The page context is released only if the factory was obtained; if the failure came
            // earlier, there is nothing to release.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}
