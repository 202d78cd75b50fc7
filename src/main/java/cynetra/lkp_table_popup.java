/*
 * Serves a popup page for searching a lookup table and sending a chosen entry key back to a field
 * in the window that opened it. The page builds a session-scoped AustinContext and checks login
 * and view privileges, forwarding to the login or no-privilege page when either check fails. It
 * then reads the request parameters and renders one of two search forms, chosen by the search type
 * held in the session SearchBean. It runs a full search when doit asks for one, or saves the
 * search parameters instead, and renders the lookup table filtered by the search results or by the
 * ids in selected_ids. It also emits the returnToParent script that writes the key into the
 * opener's control. Finally blocks close the database context and write the performance log, and a
 * JSP forward left pending in the GUI context replaces the page output.
 */
package cynetra;

import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.controls.CatalogAttrsCtrl;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IDynamicSelection;
import com.ibm.ccd.content.interfaces.ILookupTable;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemSearchView;
import com.ibm.ccd.content.view.LookupTableView;
import com.ibm.ccd.element.common.ArrayIdSource;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IIdSource;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.element.view.AbstractEntrySearchView;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.BooleanBean;
import common.austinBeans.CatalogBean;
import common.austinBeans.SearchBean;
import common.austinBeans.SearchParametersBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalogTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.screen.Search;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectSearch;
import common.selectBeans.SelectSearchParameters;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.view.HTMLWidget;
import common.web.webobjects.Form;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.ConditionalValidator;
import common.web.webobjects.validators.TypeValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * A single servlet instance handles every request, so the static fields below are shared by all
 * concurrent requests, while everything read from the request lives in locals of _jspService.
 */
public  class lkp_table_popup extends HttpJspBase {
 /**
  * Page id for this popup, used to build its URL, to look up its privileges, to name the
  * performance-log timers and to set the current sub menu. It is static, so the reassignment in
  * the body writes the same value for every request.
  */
 static int subMenu = ResourceList.PAGE_OBJ_LKP_TABLE_POPUP;

        static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/lkp_table_popup.jsp#1 $";
        static final String cvsTagName = "$Name:  $";
      /**
       * Used only to log a malformed number in the search data before the user is shown an alert.
       */
      static Logger logger = Logger.getLogger( "jsp.lkp_table_popup");
    

  /**
   * Static flag, so _jspx_init runs once for the class rather than once per request.
   */
  private static boolean _jspx_inited = false;

  /**
   * Has no body, so the one-time init step does nothing beyond setting the flag.
   */
  public final void _jspx_init() throws JspException {
  }


  /**
   * Handles one request from start to end. The outer try makes any Throwable go to
   * handlePageException, and its finally always releases the page context, including on the early
   * returns used for forwards.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    JspWriter out = null;
    Object application = null;
    Object config = null;

    // Tag handlers left on this stack are popped and released in the outer finally.
    Stack _jspx_iHs = new Stack();

    try {
      // Double-checked test: the unsynchronized read skips the lock on later requests, and the
      // second read inside the lock keeps two first requests from both running init.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced after the context bean is set up, so the final charset comes
      // from Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Opens a session-backed page context with an 8192-byte buffer and autoflush. The
      // out.clear() calls made before each forward can only discard text that is still in this
      // buffer and not yet flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n-->\n\n");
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

        // clear any cached data on the browser
        response.setHeader("Pragma", "no-cache");
        // An Expires value that is not a valid date is treated by HTTP caches as already expired,
        // which backs up the no-cache headers next to it.
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");//HTTP 1.1
	

      out.write("\n\n");
      out.write("\n\n");
      ((javax.servlet.http.HttpServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking the session keeps two concurrent requests of one user from each creating a
      // context. Scope 3 is PageContext.SESSION_SCOPE, so the bean is stored once per session and
      // reused by later requests.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", 3);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException e) {
            // A missing class becomes an InstantiationException. Like the ServletException below,
            // it reaches the outer catch and handlePageException.
            throw new InstantiationException(e.getMessage());
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, 3);
        }
      }
      out.write("\n");

        // Every request parameter below is read through this wrapper rather than through the raw
        // servlet request.
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // loginParam stays null unless the request carries trigo_login. A non-null value means the
        // credentials came with this request, so the context is rebuilt from it.
        String loginParam = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

        // if basic authentication was used, re-initialize context from request
        if (null != loginParam) {
          ctx.initializeContextFromRequest(fuzaoRequest);
        }
        // An invalid security context sends the user to the login page. The URL remembered for the
        // return trip is the full request URI plus query string only when this page is the secure
        // invoker or a login parameter was sent; otherwise it is cleared.
        if (!ctx.getSecurityContext().isValid()) {
          String forwardURL = null;
          if ((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER)
            && (null == loginParam)) {
            forwardURL = null;
          } else {
            forwardURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
          }
          ctx.getGUIContext().setJSPForwardURL(forwardURL);

      out.write("\n");

          // Discards the buffered HTML so the forward starts with an empty response. This return
          // comes before the inner try, so neither the thread registration nor the cleanup in the
          // inner finally runs.
          out.clear();
          pageContext.forward(Tools.getURL(ctx,
            ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          return;
        }

        try {

          // Registers this thread under the page URL. The matching unregisterThread call is at the
          // end of the inner finally, so every path through the inner try releases it.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          // Resets the performance log and opens the page timer. The inner finally closes that
          // timer under the same "Page::" plus page URL key and then dumps the log.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // pages without view access, or reserved for Austin users, invalidate the context
          boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
              && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
              && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
              && subMenu != ResourceList.PAGE_OBJ_RENDERER
              && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
          boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
          // Pages whose id starts with HELP_ stay open even without privilege. For any other page,
          // a denial invalidates the context and forwards to the no-privilege page. This return is
          // inside the inner try, so the cleanup in its finally still runs.
          if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
            ctx.setValid(false);
            out.clear();
            pageContext.forward(Tools.getURL(ctx,
              ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
            return;
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          int curCompanyId = ctx.getCompanyId();
        
      out.write("\n\n");
      out.write("\n");
      out.write("\n<!--i18n_begin by jsmith, 2004-07-17 -->\n");
      out.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n\n<html>\n<head>\n\n<title>Nimbus</title>\n");
      out.print( UtilBean.getHeadFont() );
      // The script copies the typed set name into full_search_form and sets its
      // save_search_parameters field to 'true'. The server reads that field back to decide between
      // saving the parameters and running the search.
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n\n<script>\n\nfunction submit_save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form;\n    formObj.submit();\n    return true;\n}\n\nfunction submit_save_search_parameters_form()\n{\n    var s = checkText(document.search_parameters_add_form.add_option, '");
      out.print( ctx.getMessage(ResourceList.LOOKUP_INFO_SEARCH_PARAMETER_SET_NAME).toString() );
      out.write("');\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    var formObj = document.full_search_form;\n    formObj.search_parameters_name.value = document.search_parameters_add_form.add_option.value;\n    formObj.save_search_parameters.value = 'true';\n    //if (check_full_search_form())\n    {\n        document.full_search_form.submit();\n    }\n    return false;\n}\n\n</script>\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet()); 
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n\n");

    // Buttons are collected while the page is built. They are printed inside the search form and
    // again by the scroller near the end of the body.
    ButtonList buttons = new ButtonList();
    // constants
    boolean lookupNotFound = false;
    String  lookupError = "";

    // parameters
    String key = null;
    String edit = null;
    boolean rememberSort = false;
    String lkpTableName = null;
    int lkpTableId = -1;
    String formElementHandle = null;
    String formElementHandleEscaped = null;

    // init parameters
    key = StringUtils.checkString(fuzaoRequest.getParameter("key"), "");
    edit = StringUtils.checkString(fuzaoRequest.getParameter("edit"), "");
    rememberSort = true;
    lkpTableName = StringUtils.checkString(fuzaoRequest.getParameter("lkp_table_name"), "-1");
    lkpTableId = StringUtils.checkInt(fuzaoRequest.getParameter("lkp_table_id"), -1);
    formElementHandle = StringUtils.checkString(fuzaoRequest.getParameter("form_element_handle"), "");
    // The escaped handle is written into hidden form fields. The raw handle is kept for the
    // returnToParent script, which escapes it for JavaScript instead.
    formElementHandleEscaped = StringUtils.escapeForHTML(formElementHandle);
  
      out.write("\n\n\n");
      out.write("\n\n\n");
      // getListOfItems starts from the ids already in action_items_form, adds each checked box
      // value and removes each unchecked one. Choices made on earlier pages therefore survive, and
      // only the boxes on this page change the list.
      out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
      out.print( ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString());
      out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString());
      // postRes is the callback from the category popup that openSelectCategoryWindow opens. It
      // reads the global action_name set by submit_mv_cp_items_form: copy maps to cp_items, move
      // to mv_items and recategorize to recategorize_items, and any other value shows an error. An
      // empty destination list stops a copy with an alert, while for a move it asks to confirm
      // uncategorizing.
      out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY) );
      out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString());
      out.write("\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY).toString());
      out.write("\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString());
      out.write("\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString());
      out.write("\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString());
      out.write("\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
      out.write("\n\n");
 // Writes the same page id into the shared static field again before the search part of the page
 // uses it.
 subMenu=ResourceList.PAGE_OBJ_LKP_TABLE_POPUP;
    Form formFullAggregateSearch = new Form(ctx, "full_aggregate_search_form");
    String  successMessage = "";
    String  errorMessage = "";

            // The catalog, search, search-parameter and boolean beans come from the session
            // basket, so their values persist between requests of the same session.
            CatalogBean currentCatalog = SessionBeanBasket.getCtg(ctx);
            SearchBean searchBean = SessionBeanBasket.getSearch(ctx);
            SearchParametersBean searchParametersBean = SessionBeanBasket.getSearchParametersBean(ctx, searchBean, currentCatalog);
            BooleanBean booleanBean = SessionBeanBasket.getBooleanBean(ctx);
            // The name is forced to "false" on every request, so the later test against "true"
            // leaves showSearchAttributes false and ItemSearchView is built without search
            // attributes shown.
            booleanBean.setName("false");
            booleanBean.setType(ctx.getMessage(ResourceList.LOOKUP_INFO_SHOW_LOOKUP_ATTRIBUTES).toString());
            
            SelectSearch selectSearch = new SelectSearch(ctx, searchBean);

            String doit  = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "");
            String  saveSearchParameters = StringUtils.checkString(fuzaoRequest.getParameter("save_search_parameters"), "");
            String  searchParametersName = StringUtils.unescapeEntities(StringUtils.checkString(fuzaoRequest.getParameter("search_parameters_name"), ""));
            // The lookup table id is turned into a string and checked as a catalog id. The result
            // decides below whether the table's catalog is loaded into the session catalog bean.
            int  lkpId = Checks.checkCatalogId(lkpTableId + "");
            Object securityObjectId = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Catalog__search);

            // The null check before the table is rendered covers the case where no table is
            // returned; it then reports the table as not found using lkpTableName.
            ILookupTable lkpTable = ctx.getLkpMgr().getById(lkpTableId, 999999999);

            Search search = new Search();

            // utility objects to hold selected ids
            String selectedIdsString = StringUtils.checkString(fuzaoRequest.getParameter("selected_ids"), "");
            Object implicitIds = null;
            ItemDataSource idsDataSrc = null;
            int dataSrcId = 0;
            if(!selectedIdsString.equals("")) {
              ArrayList a_selectedIdsList = StringUtils.deserialize(selectedIdsString, "|");
              int[] selectedIds = new int[a_selectedIdsList.size()]; 
              for (int s = 0; s < a_selectedIdsList.size(); s++)
                  selectedIds[s] = new Integer((String)a_selectedIdsList.get(s)).intValue();
              implicitIds = new ArrayIdSource(selectedIds);
            }
            // The order of this array matters to SelectBeanManager, which walks the beans as
            // numbered steps.
            SelectCtg selectCtg = new SelectCtg(ctx, currentCatalog, securityObjectId);
            selectCtg.setLkpIncluded(true);
            SelectSearchParameters selectParameters = new SelectSearchParameters(ctx, searchParametersBean);

            // A name typed for saving is kept on the session bean only when a full or aggregate
            // search was submitted with the save flag set.
            if (("full_search".equals(doit) || "full_aggregate_search".equals(doit)) && "true".equals(saveSearchParameters))
            {
                searchParametersBean.setName(searchParametersName);
            }

            ISelectBean[] ar = new ISelectBean[] { selectCtg, 
              selectSearch, 
              selectParameters
              };
              SelectBeanManager selBeanManager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, ctx.getMessage(ResourceList.LOOKUP_INFO_BACK_TO_SEARCH).toString(), "", false, ar);

            // This test reads the search type left in the session by an earlier request. A valid
            // catalog id below resets that type to 0 afterwards.
            if(searchBean.getSearchType() != 0) {
                if (selBeanManager.getSequence() > 2) {
                    selBeanManager.setSequence(4);
                    selBeanManager.hideBean(2);
                }
            }
            
            // Turns false only when the id passes the validity check but no catalog row exists for
            // the current company. The search block is then skipped and a catalog-deleted error is
            // shown near the end of the page.
            boolean catalogIdOk = true;//flag for the checking of the catalogId

			if (Checks.isCatalogIdValid(lkpId))
			{
				if (GenCtgCtgCatalogTable.getById(ctx,ctx.getCompanyId(),lkpId) == null)
				{
					catalogIdOk = false;
				}
				else
				{
					// Loads the table's catalog into the session bean, jumps to step 4 and sets
					// the search type to 0, so this request renders the per-attribute search form.
					// When a parameter set name was sent, the named set is loaded from the
					// database into the session bean.
					currentCatalog.setBean(ctx.getCatalogMgr().getCatalogById(lkpId));
					selBeanManager.setSequence(4);
					searchBean.setBean(0);
					if(searchParametersName.equals("") == false)
					{
					   searchParametersBean.setName(searchParametersName);
					   searchParametersBean.fromDb(ctx);
					}
				}
			}

// These hidden inputs go to the back link registered near the end of the page. They send the user
// back at sequence 5 with the same doit, which is HTML-escaped because it comes from the request.
StringBuffer sb = new StringBuffer(4096);
sb.append("<input type=hidden name=sequence value=5>");
sb.append("<input type=hidden name=doit value=\"").append(StringUtils.escapeForHTML(doit)).append("\">");

BackLink backMan = new BackLink(fuzaoRequest);
buttons.addButton(ctx, backMan);

    // The flags are worked out from the session catalog. For a catalog that is not a lookup table
    // they come from the user's access rights on its object group. For a lookup table, being
    // modifiable allows populate and select. Before step 2 all four flags are granted.
    boolean canPopulate = false;
    boolean canSelect = false;
    boolean canEdit = false;
    boolean canSearch = true;// by default!

    int companyId = -1;
    int userId = ctx.getSecurityContext().getUserId();
    companyId = ctx.getCompanyId();

    // Step 4 may already have been set by the catalog check above, in which case currentCatalog
    // holds the lookup table's catalog.
    if(selBeanManager.getSequence() >= 2)
    {
      ICatalog catalog = currentCatalog.getBean();
      if(!catalog.isLkp())
      {
        int objId = ((IContainer) catalog).getObjectGroupId();
        if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__modify_items, objId))
        {
          canPopulate = true;
          if (catalog.isModifiable())
          {
            canEdit = true;
          }
        }
        if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__delete_items, objId))
        {
          canSelect = true;
          if (catalog.isModifiable())
          {
            canEdit = true;
          }
        }

        if (ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__view_items, objId))
        {
          canEdit = true;
        }

        // canSearch becomes false only for a catalog that is not a lookup table when the user
        // lacks search access on its object group. That is the only case that replaces the page
        // body with the no-privilege message.
        if(!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__search, objId))
        {
          canSearch = false;
        }
      }
      else
      {
        if(catalog.isModifiable())
        {
          canPopulate = true;
          canSelect = true;
        }
        canEdit = true;
      }
    }
    else
    {
        canPopulate = true;
        canSelect = true;
        canEdit = true;
        canSearch = true;
    }

 if(!canSearch){
      out.println( UtilBean.showResult(ctx,
                        ctx.getMessage(ResourceList.LKP_ERROR_NO_PRIVILEGES_TO_SEARCH_CATALOG).toString()) );
    }
    else
    {
      out.write("\n\n        ");
      // Step 4 is set here on every request, just before the checks that test for it.
      selBeanManager.setSequence(4);
  if (catalogIdOk && selBeanManager.isCurrentSequence(4))
  {  
         ICatalog catalog = currentCatalog.getBean();
      // Runs whatever item action the request names and prints its output above the search form.
      out.println( ItemAction.doAction(fuzaoRequest, ctx)); 

            String  rule = StringUtils.checkString(fuzaoRequest.getParameter("d_rule"), "");
            //////// start searching
            Object view = null;
            AbstractEntrySearchView cltView = null;
            boolean showSearchAttributes = false;
            if("true".equals(booleanBean.getName()))
            {
              showSearchAttributes=true;
            }

            if(selBeanManager.isCurrentSequence(4)) 
            {
              Integer  searchType = searchBean.getBean();
            
        // Search type 0 renders the per-attribute form that posts back to this popup. Any other
        // type renders the aggregate form, which posts to the catalog full-search page instead.
        if (searchType.intValue() == 0) 
        { 
      ctx.getPerfLog().begin("Include::cat_full_search_criteria_widget");
      // Renders the key lookup table section above the search criteria, using the key passed in
      // and the not-yet-set error state.
      out.println(( new LookupTableView(ctx, lkpTable).toHtml_KeyLookupTable(fuzaoRequest, subMenu,key, lookupError, lookupNotFound) ));
      out.write("\n\n    <form method='post' name='full_search_form' action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP) );
      // The hidden fields carry edit, key, lkp_table_id and form_element_handle, so the popup
      // keeps its target field after the form is submitted. lkp_table_name is not among them, so a
      // resubmitted page gets the table name from the table itself.
      out.write("#results\">\n    <input type='hidden' name='doit' value='full_search'>\n    <input type='hidden' name='sequence' value='2'>\n    <input type=hidden name=edit value='");
      out.print( StringUtils.escapeForHTML(edit));
      out.write("'>\n    <input type=hidden name=key value='");
      out.print( StringUtils.escapeForHTML(key));
      out.write("'>\n    <input type=hidden name=lkp_table_id value='");
      out.print( lkpTableId);
      out.write("'>\n    <input type=hidden name=form_element_handle value='");
      out.print( formElementHandleEscaped);
      out.write("'>\n\n    ");
      out.print( backMan.getIntoForm() );
      out.write("\n    ");
      Form frmFullSearch = new Form(ctx, "full_search_form");
      // The view builds the criteria controls for the catalog into frmFullSearch. populateCtrls
      // then refills them from the request, so the submitted values show again on the results
      // page.
      cltView = new ItemSearchView(ctx, catalog, "full_search_form", frmFullSearch, fuzaoRequest, searchParametersBean, showSearchAttributes);
      cltView.getForm().populateCtrls(fuzaoRequest);
      // Five column headers, each a localized label with a tooltip; headers.length gives the
      // column count to the table.
      String  headers[] = new String[] {
        "<map title=\"" + ctx.getMessage(ResourceList.LOOKUP_INFO_ATTRIBUTES_TO_PERFORM_SEARCH).toString() + "\">" + ctx.getMessage(ResourceList.LOOKUP_INFO_INCLUDE).toString() + "</map>",
        "<map title=\"" + ctx.getMessage(ResourceList.LOOKUP_INFO_ATTRIBUTE_NAME).toString() + "\">" + ctx.getMessage(ResourceList.LOOKUP_INFO_ATTRIBUTE).toString() + "</map>",
        "<map title=\"" + ctx.getMessage(ResourceList.LOOKUP_INFO_NEGATE_CONDITION).toString() + "\">" + ctx.getMessage(ResourceList.LOOKUP_INFO_NEGATION).toString() + "</map>",
        "<map title=\"" + ctx.getMessage(ResourceList.LOOKUP_INFO_PREDICATE_SEARCH_DATA).toString() + "\">" + ctx.getMessage(ResourceList.LOOKUP_INFO_PREDICATE).toString() + "</map>",
        "<map title=\"" + ctx.getMessage(ResourceList.LOOKUP_INFO_SPECIFY_DATA_TO_SEARCH_FOR).toString() + "\">" + ctx.getMessage(ResourceList.LOOKUP_INFO_DATA).toString() + "</map>",
	};
      TableBean tbl_list = new TableBean( null, ctx, subMenu, ctx.getMessage(ResourceList.LOOKUP_INFO_SEARCH_CRITERIA).toString(), headers.length, headers, null, "");
      tbl_list.setMsgIfEmpty(ctx.getMessage(ResourceList.LOOKUP_INFO_NO_SEARCH_PARAMETERS).toString());
      // The criteria rows come from the view's data source. When it has none, the message set just
      // above is shown instead of an empty table.
      tbl_list.setDataSource( cltView.getDataSource() );
      out.println(tbl_list.displayTable()); 
      cltView.getForm().setName("full_search_form");
      buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
              ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), 
              "onClick='if(check_full_search_form()){document.full_search_form.submit();}return false'", 
              true,
              null));
      // Submits lookup_entry_form, which posts back to this page without doit and without
      // selected_ids, so no search runs and the whole lookup table is shown.
      buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
              ctx.getMap(ResourceList.COMMON_MAP_SELECT_ALL), 
              ctx.getMessage(ResourceList.LOOKUP_INFO_DISPLAY_ENTIRE_LOOKUP_TABLE).toString(), 
              "onClick='document.lookup_entry_form.submit();return false;'", 
              true,
              null));
      out.write("\n    ");
      out.print( buttons );
      out.write("\n\n\n    ");
      out.write("\n        ");
      // Preselected attributes are sent as hidden fields named search_attributes, so the same
      // attributes stay chosen across submits.
      out.print( cltView.getPreselectedAttribsHiddenForm(ctx, "search_attributes") );
      out.write("\n        <input type=hidden name='d_rule' value=\"");
      out.print( StringUtils.escapeForHTML(rule));
      // These two empty fields are filled in by submit_save_search_parameters_form when the user
      // saves the criteria as a named set.
      out.write("\">\n        <input type=hidden name='search_parameters_name' value=\"\">\n        <input type=hidden name='save_search_parameters' value=\"\">\n\n    </form>\n\n    ");
      out.write("\n\n<script language=\"JavaScript\">\n\n    function addAttribute(ctrlHandle)\n    {\n\n        if(ctrlHandle.type == \"hidden\")\n        {\n            var s = checkText(ctrlHandle, '");
      out.print( ctx.getMessage(ResourceList.LOOKUP_INFO_ADD_SEARCH_ATTRIBUTE).toString() );
      out.write("');\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n        }\n\n        document.forms.add_attr_form.submit();\n    }\n\n    ");
      out.print( frmFullSearch.getJSValidationCode() );
      out.write("\n</script>\n\n\n        ");
      ctx.getPerfLog().end("Include::cat_full_search_criteria_widget");
 }
            else
            {
              ctx.getPerfLog().begin("Include::cat_full_aggregate_search_criteria_widget");

              // The two control names below must match the field names that the aggregate-form
              // script reads, document.full_aggregate_search_form.catalog_level_attributes and
              // category_level_attributes.
              int  catalogLevelNum = 2;
              String  catalogLevelAttribString = "catalog_level_attributes";
              String  categoryLevelAttribString = "category_level_attributes";

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n<script src=\"/js/includefiles/cynetra/cat_full_aggregate_search_criteria_widget_jsp_include_include.jsp\" ></script>\n");
      out.write("\n\n\n\n");
      // The script takes the index of the checked include radio: index 0 needs a string search
      // value, index 1 needs a number value, and at least one option must be selected in either
      // attribute list. The radio indexes follow the order of the string and number rows added to
      // the table below.
      out.write("\n\n<script>\n\n\n\nfunction submit_full_aggregate_search_form_button()\n{\n   var f = document.full_aggregate_search_form;\n\n   var cb = f.include;\n   var length = getLength(cb);\n   var selected = -1;\n   for (var i = 0; i < length; i++)\n   {\n       if(getObject(cb, length, i).checked == true)\n       {\n           selected = i;\n       }\n   }\n   if (selected == -1)\n   {\n       //i18n_begin changed by mbrown\n       //showFormError(CATALOG_INFO_NO_CHECK_BOXES_SELECTED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_CHECKBOXES_SELECTED_JS);\n       //i18n_end\n       return false;\n   }\n\n   if (selected == 0 && f.string_search_string.value == \"\")\n   {\n       //i18n_begin by mbrown\n       //showFormError(CATALOG_INFO_NO_SEARCH_STRING_SPECIFIED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_SEARCH_STRING_SPECIFIED_JS);\n       //i18n_end\n       \n       return false;\n   }\n\n   if (selected == 1 && f.number_search_string.value == \"\")\n   {\n       \n       //i18n_begin by mbrown\n       //showFormError(CATALOG_INFO_NO_SEARCH_STRING_SPECIFIED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_SEARCH_STRING_SPECIFIED_JS);\n       //i18n_end\n       return false;\n   }\n\n   var b_any_selected = false;\n   var ctg_level = f.catalog_level_attributes;\n   var cat_level = f.category_level_attributes;\n   if ((ctg_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(ctg_level);\n   }\n   if ((cat_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(cat_level);\n   }\n   if (!b_any_selected)\n   {\n       \n       //i18n_begin by mbrown\n       //showFormError(CATALOG_INFO_NO_ATTRIBUTES_SELECTED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_ATTRIBUTES_SELECTED_JS);\n       //i18n_end\n       \n       return false;\n   }\n\n   f.submit();\n   return true;\n}\n\n\nfunction save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form\n    formObj.submit();\n    return true;\n}\n</script>\n\n\n\n<form method='post' name='full_aggregate_search_form'\n      action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_FULL_SEARCH) );
      out.write("#results\">\n<input type='hidden' name='doit' value='full_aggregate_search'>\n");
      out.print( backMan.getIntoForm() );
      out.write("\n\n");
 				
      CatalogAttrsCtrl catlgAttrCtrl;
      // Catalog-level attributes come from getCtgSpecAttribs and category-level attributes from
      // getCategorySpecAttribs. Both lists are turned into arrays for CatalogAttrsCtrl.
      catlgAttrCtrl = new CatalogAttrsCtrl(ctx, 
  						(CategorySpecAttrib[]) CategorySpecAttrib.getCtgSpecAttribs(ctx, catalog, false, false).toArray(new CategorySpecAttrib[0]), 
  						catalogLevelAttribString, 
  						catalogLevelNum, 
  						false);

      
      SelectInputCtrl catgryAttrCtrl;
      catgryAttrCtrl = new CatalogAttrsCtrl(ctx, 
  						(CategorySpecAttrib[]) CategorySpecAttrib.getCategorySpecAttribs(ctx, catalog, false, false).toArray(new CategorySpecAttrib[0]), 
  						categoryLevelAttribString, 
  						catalogLevelNum, 
  						false);

  
        TextInputCtrl txtStrSearchCtrl;
    SelectInputCtrl txtStrPredCtrl;
    RadioInputCtrl rdIncludeCtrl;
    TextInputCtrl txtNumSearchCtrl;
    SelectInputCtrl txtNumPredCtrl;
    RadioInputCtrl rdNIncludeCtrl;

    //validation controls

    txtStrSearchCtrl = new TextInputCtrl(ctx,"string_search_string", "", 40); 

    txtStrPredCtrl = HTMLWidget.getPredicateWidgetForType(ctx, BasicTypeEnum.STRING_ENUM, "string_search_string_pred", "", !catalog.isLkp());

    // Both radios share the name include, so only one of the string and number rows can be chosen.
    // Their values, string_checked and number_checked, tell the two rows apart.
    rdIncludeCtrl = new RadioInputCtrl(ctx, "include", "string_checked", false);
    
    
    txtNumSearchCtrl = new TextInputCtrl(ctx,"number_search_string", "", 40);
    txtNumPredCtrl = HTMLWidget.getPredicateWidgetForType(ctx, BasicTypeEnum.NUMBER_ENUM, "number_search_string_pred", "", !catalog.isLkp());

    rdNIncludeCtrl = new RadioInputCtrl(ctx, "include", "number_checked", false);
   

    //All validation rules can be added here...

    txtNumSearchCtrl.addValidator(new ConditionalValidator(rdNIncludeCtrl, new TypeValidator(txtNumSearchCtrl, BasicTypeEnum.NUMBER_ENUM, ctx.getMessage(ResourceList.CATALOG_INFO_SEARCH_VALUE_MUST_BE_NUMBER).toString())));
							


        // Registering the controls makes populateCtrls, the JS check function and the JS
        // validation code cover all eight of them.
        formFullAggregateSearch.registerCtrls(new InputCtrl[] {
									catlgAttrCtrl,
									catgryAttrCtrl,
									txtStrSearchCtrl,
									txtStrPredCtrl,
									rdIncludeCtrl,
								        txtNumSearchCtrl,
								        txtNumPredCtrl,
									rdNIncludeCtrl							
								});

        formFullAggregateSearch.populateCtrls(fuzaoRequest);

       
        TableBean tbl_list = new TableBean( null, ctx, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_AGGREGATE_SEARCH_CRITERIA).toString(), 1, null, null, "");
        tbl_list.setMsgIfEmpty(ctx.getMessage(ResourceList.CATALOG_INFO_NO_SEARCH_PARAMETERS).toString());

        /////////catalog level rows//////////////	

        tbl_list.addRow(new String[] { "<table>"
        		+ "        <tr align=\"left\"><td colspan=2 >"
        		+ ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_CATALOG_LEVEL_ATTRIBUTES).toString()
        		+ "</td></tr>"
        		+ "        "
        		+ "           <tr align=\"left\"><td colspan=2>" + catlgAttrCtrl + "</td></tr>"
        		+ "           <tr align=\"left\">"
        		+ "                "
        		+ "                <td align=\"left\">" + UtilBean.getSubmitButtonJS(ctx, 
      												ctx.getMap(ResourceList.CATALOG_MAP_SELECT_ALL), 
      												"onclick=\"SelectInputCtrl_selectAllOptions(document.full_aggregate_search_form." + catalogLevelAttribString + ");return false;\"", 
      												true)
        		+ "</td><td align=\"left\" width=\"100%\">" + UtilBean.getSubmitButtonJS(ctx, 
      												ctx.getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), 
      												"onclick=\"SelectInputCtrl_clearAllOptions(document.full_aggregate_search_form." + catalogLevelAttribString + ");return false;\"", 
      												true) + " </td>"
        		+ "           </tr>"
        		+ "        </table>"
     		}, new int[] {4});
	
	/////////category level rows//////////////	

	if (!catgryAttrCtrl.isEmpty())
	{

		// The category-level row is added only when there are category-level attributes to choose
		// from.
		tbl_list.addRow(new String[] { "         <table>"
     			+ "        <tr align=\"left\"><td colspan=2>"
      		+ ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_CATALOG_LEVEL_ATTRIBUTES).toString() + "</td></tr>"
      		+ "           <tr align=\"left\"><td colspan=2>" + catgryAttrCtrl + "</td></tr>"
      		+ "           <tr align=\"left\">"
      		+ "                <td align=\"left\">" + UtilBean.getSubmitButtonJS(ctx, 
      												ctx.getMap(ResourceList.CATALOG_MAP_SELECT_ALL), 
      												"onclick=\"SelectInputCtrl_selectAllOptions(document.full_aggregate_search_form." + categoryLevelAttribString + ");return false;\"", 
      												true)
      		+ "</td><td align=\"left\" width=\"100%\">" + UtilBean.getSubmitButtonJS(ctx, 
      												ctx.getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), 
      												"onclick=\"SelectInputCtrl_clearAllOptions(document.full_aggregate_search_form." + categoryLevelAttribString + ");return false;\"", 
      												true) + " </td>" 
      		+ "           </tr>"
        		+ "         </table>"
      		}, new int[] {4});


	}

        /////////string row//////////////
        tbl_list.addHeader(new String[] {
        	ctx.getMessage(ResourceList.CATALOG_INFO_TYPE).toString(),
    		ctx.getMessage(ResourceList.CATALOG_INFO_DATA).toString(),
    		ctx.getMessage(ResourceList.CATALOG_INFO_PREDICATE).toString(),
    		ctx.getMessage(ResourceList.CATALOG_INFO_SELECT).toString()});	

        // The string row must come before the number row because the client script treats radio
        // index 0 as the string search.
        tbl_list.addRow(new String[] {
    		BasicTypeEnum.STRING_ENUM.toString(ctx),
    		txtStrSearchCtrl.toString(),
    		txtStrPredCtrl.toString(),
	 		rdIncludeCtrl.toString()	 		
    		});

    	///////////number/////////

	tbl_list.addRow(new String[] {
    		BasicTypeEnum.NUMBER_ENUM.toString(ctx),
    		txtNumSearchCtrl.toString(),
    		txtNumPredCtrl.toString(),
	 		rdNIncludeCtrl.toString()	 		
    		});

    		
	// The search button runs the form's generated check function first, and only when that passes
	// does it call the submit function, which applies the radio and attribute rules before
	// posting.
	buttons.addButton(UtilBean.getSubmitButtonJS(ctx, 
              ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), 
              "onClick='if(" + formFullAggregateSearch.getJSCheckFunction()  + ") submit_full_aggregate_search_form_button(); return false'", 
              true,
              null));



       // Turning sorting off keeps the row order fixed, which the radio index checks in the script
       // depend on.
       tbl_list.dontSort();
       
       out.println("<p><p>" + tbl_list.displayTable());

      out.write("\n</form>\n\n<script language=\"JavaScript\">\n");
      out.print( formFullAggregateSearch.getJSValidationCode() );
      out.write("\n</script>\n");
      out.write("\n\n");
              
        ctx.getPerfLog().end("Include::cat_full_aggregate_search_criteria_widget");
            }
            }

            int ctgId = ((IUnique) catalog).getId();
            int versionId = ((IVersioned) catalog).getVersionId();
            // The selection name is a localized prefix followed by the current date and time
            // formatted for display.
            String   ruleName = ctx.getMessage(ResourceList.LOOKUP_INFO_SELECTION_FOR_SEARCH).toString() + ctx.getDateContext().addDateForDisplay(new Date()).toString();

            //////////////full search
            if ("full_search".equals(doit) || "full_aggregate_search".equals(doit))
            { 
                // save parameters
                if("true".equals(saveSearchParameters))
                {
                  // The save runs in its own transaction. A set with no parameters is refused with
                  // an error. A successful write is committed, and any failure rolls back and adds
                  // an error message while the page keeps rendering.
                  ctx.getDBContext().useTransaction();
                  searchParametersBean.setName(searchParametersName);
                  cltView.populateSearchParameters(searchParametersBean);
                  try
                  {
                    if(searchParametersBean.getNumberOfSearchParameters() > 0)
                    {
                      searchParametersBean.toDB(ctx);
                      ctx.getDBContext().commit();
                      successMessage += ctx.getMessage(ResourceList.LOOKUP_INFO_SEARCH_PARAMETERS_SAVED,new Object[] {searchParametersName}).toString();
                    }
                    else
                    {
                      errorMessage += ctx.getMessage(ResourceList.LKP_ERROR_EMPTY_LIST_CANNOT_BE_SAVED).toString();
                    }
                  } 
                  catch (Exception e)
                  {
                    ctx.getDBContext().rollback();
                    e.printStackTrace();
                    errorMessage += ctx.getMessage(ResourceList.LKP_ERROR_SEARCH_PARAMETERS_CANNOT_BE_SAVED).toString();
                  }
                }
                else if ("full_search".equals(doit))
                {
                  ctx.getPerfLog().begin("Doit::full_search");
                  String  translatedRule;
                  ////////// plain full search
                  try {
                     // The query is built from the checked attributes and translated into a rule.
                     // That rule defines a dynamic selection on the catalog, whose items are
                     // wrapped as the data source used to filter the table.
                     search.buildSelectQuery(ctx, cltView.getCheckedAttributes());
                     translatedRule = search.getTranslatedRule();
                     IDynamicSelection results = ctx.getCatalogMgr().buildDynamicSelection(ctx, catalog, ruleName, translatedRule);
                     idsDataSrc = new ItemDataSource(ctx, results); 
                   } catch (NumberFormatException nfe) {
                          logger.error( "error number format",nfe);
                          out.println( UtilBean.showAlert(ctx.getMessage(ResourceList.WIDGETS_INFO_VALID_SEARCH_DATA_NOT_SPECIFIED, new Object[] { ctx.getMessage(ResourceList.GENERAL_INFO_SEARCH) }).toString()) );
                          return;
                  } catch (AustinException aex) {
                          aex.printStackTrace();
                          out.println( ctx.getMessage(ResourceList.LKP_ERROR_ERROR_EXECUTING_QUERY).toString() );
                          return; 
                  }

      // Hidden form holding the translated rule, the selection name, the catalog id and the
      // catalog version. The page script submit_save_as_dynamic_selection_form posts it back here
      // with doit save_search_as_selection.
      out.write("\n\n                        <form method=post name=save_as_dynamic_selection_form action='");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_LKP_TABLE_POPUP) );
      out.write("'>\n                        <input type=hidden name=doit value='save_search_as_selection'>\n                        <input type=hidden name=rule_name value='");
      out.print( ruleName );
      out.write("'>\n                        <input type=hidden name=d_rule value=\"");
      out.print( StringUtils.escapeForHTML(translatedRule) );
      out.write("\">\n                        <input type=hidden name=selection_id>\n                        <input type=hidden name=ctg_id value='");
      out.print( ctgId );
      out.write("'>\n                        <input type=hidden name=selection_id_is_doc_store_path value='false'>\n                        <input type=hidden name=ctg_version value='");
      out.print( versionId );
      out.write("'>\n                        </form>\n\n\n                        <a name=\"results\"></a>\n\n                        ");

                  // A failure while counting the results prints an error, and the page keeps going
                  // so the table can still render.
                  try {
                    dataSrcId = idsDataSrc.size();
                  } catch (Exception ex) {
                    ex.printStackTrace();
                    out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()) );
                  }
                //end building result list
                }
              }
              //////// end searching

            try {
              // Search results replace the selected_ids filter when both are present. With
              // neither, implicitIds is null and the table is rendered with that null id source.
              // rememberSort is always true here.
              if (lkpTable != null)
                {
      lkpTableName = lkpTable.getName();
		if(idsDataSrc!=null) implicitIds = idsDataSrc.getItemIdSource(); 
		out.println((new LookupTableView(ctx, lkpTable)).toHtml_rememberSort(fuzaoRequest, subMenu,rememberSort,key,false,null,null,lookupError,lookupNotFound,(IIdSource) implicitIds)); 
}
              else
                {
                  // lkpTableName still holds the request value, or "-1", because it is only
                  // replaced by the table's own name when the table is found.
                  lookupNotFound = true;
                  lookupError += ctx.getMessage(ResourceList.LOOKUP_INFO_LOOKUP_TABLE_NOT_FOUND,new Object[] {lkpTableName}).toString();
                }
            } 
            catch(Exception e)
            {
              // Any rendering failure marks the lookup as failed and appends the plain text
              // "Exception" to the message shown to the user.
              lookupNotFound = true;
              lookupError += "Exception";
              e.printStackTrace();
            }
            // Shows the key and the collected error text inside an attention paragraph. Both are
            // HTML-escaped because the key comes from the request.
            if (lookupNotFound) 
            { 
          
      out.write("\n        ");
      out.print( ctx.getGUIContext().getLook().startParagraph( subMenu, ctx.getMessage(ResourceList.LOOKUP_INFO_ATTENTION).toString(), -1) );
      out.write("\n        Error looking up table entry for '");
      out.print( StringUtils.escapeForHTML(key));
      out.write("': ");
      out.print( StringUtils.escapeForHTML(lookupError));
      out.write("\n        ");
      out.print( ctx.getGUIContext().getLook().endParagraph() );
      out.write("\n    ");
 
          }

		// Closes the full_search performance timer once the search and table rendering block has
		// finished.
		ctx.getPerfLog().end ("Doit::full_search");
  }
    } 

    // These messages are collected only by the save-parameters step; empty strings mean there is
    // nothing to show.
    if (!"".equals(successMessage)) {
      out.println(UtilBean.showResult(ctx, successMessage));
    }
    if (!"".equals(errorMessage)) {
      out.println(UtilBean.showError(ctx, errorMessage));
    }
    // Records this results page as a back-link target, using the hidden inputs gathered in sb at
    // the start of the search part.
    new BackLink(fuzaoRequest).addNewLink(ctx.getPageURL(subMenu) + ctx.getMessage(ResourceList.LOOKUP_INFO_RESULTS).toString(),
        ctx.getPageTitle(subMenu), sb.toString());
    if (!catalogIdOk) {
      out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.LKP_ERROR_CATALOG_DELETED).toString()));
    }
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

      out.write("\n\n<script language='JavaScript'>\n\npage_bookmark_mylinks_extra = '");
      // The bookmark query holds the catalog id and the parameter set name, escaped with entities
      // and then URL-encoded. The one-argument URLEncoder.encode uses the platform default
      // charset.
      out.print( StringUtils.packQueryString("ctg_id=" + ((IUnique) currentCatalog.getBean()).getId()
          + "&search_parameters_name=" + URLEncoder.encode(StringUtils.escapeWithEntities(searchParametersBean.getName()))) );
      out.write("';\n\n\n");

    // A catalog name that is null, empty or "-1" counts as no catalog.
    String ctgName = currentCatalog.getName();
    if (ctgName == null || ctgName.equals("-1") || ctgName.equals("")) {
      ctgName = null;
    }
    // For example, a set named Shirts in catalog Apparel gives " - Shirts [Apparel]", while an
    // unnamed set with no catalog gives an empty title suffix.
    String bookmarkTitle = StringUtils.escapeForJS(
        (searchParametersBean.getName().equals("") ? "" : " - " + searchParametersBean.getName())
        + (ctgName != null ? " [" + ctgName + "]" : ""));

      out.write("\npage_bookmark_mylinks_title = '");
      out.print( ctx.getMessage(ResourceList.CATALOG_JAVASCRIPT_CATALOG_SEARCH).toString() );
      out.write("' + '");
      out.print( bookmarkTitle );
      out.write("';\n\n\n</script>\n\n<script language='JavaScript'>\n\nfunction isHere() {\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_lookup_entry_form() {\n    var f = document.lookup_entry_form;\n    f.submit();\n}\n\nfunction returnToParent(key) {\n    if (!isHere())\n        alert(\"");
      out.print( ctx.getMessage(ResourceList.LOOKUP_INFO_SOURCE_WINDOW_CLOSED).toString() );
      out.write("\");\n    else\n    {\n        ");
      // When a handle is given, the script walks the opener along the handle split on dots,
      // brackets and quotes, skipping empty parts. For example "document.forms[0].color" becomes
      // document, forms, 0, color and reaches opener.document.forms[0].color. It then sets that
      // control's value to the key and calls its onchange if one exists. An empty key skips the
      // write. Replacing "</" keeps the handle text from closing the script element early.
      out.print( !"".equals(formElementHandle)
          ? "if (key != '') { ctrl = opener; var path = '"
            + StringUtils.escapeForJS(formElementHandle).replace("</", "<\\/")
            + "'.split(/[.\\[\\]'\"]+/); for (var i = 0; i < path.length; i++) { if (path[i] != '') { ctrl = ctrl[path[i]]; } } ctrl.value = key; if (ctrl.onchange) { ctrl.onchange(); } }"
          : "" );
      // Reposts to this page with edit, table name, table id, key and handle but no doit, so the
      // same popup is shown again with the whole table and no search.
      out.write("\n        self.close();\n    }\n}\n\n</script>\n\n\n<form method=post name=\"lookup_entry_form\" action=\"");
      out.print( Tools.getURL(ctx, subMenu) );
      out.write("\" onsubmit='check_lookup_entry_form(); return false;'>\n   <input type=hidden name=edit value='");
      out.print( StringUtils.escapeForHTML(edit) );
      out.write("'>\n   <input type=hidden name=lkp_table_name value='");
      out.print( StringUtils.escapeForHTML(lkpTableName) );
      out.write("'>\n   <input type=hidden name=lkp_table_id value='");
      out.print( lkpTableId );
      out.write("'>\n   <input type=hidden name=key value='");
      out.print( StringUtils.escapeForHTML(key) );
      out.write("'>\n   <input type=hidden name=form_element_handle value='");
      out.print( formElementHandleEscaped );
      out.write("'>\n</form>\n\n");

    // Passing an empty key makes returnToParent close the popup without writing anything into the
    // opener.
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
            ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
            ctx.getMessage(ResourceList.LOOKUP_INFO_CLOSE_WITHOUT_POPULATING).toString(),
            "onClick='returnToParent(\"\");return false;'",
            true,
            null));
    buttons.addButton(UtilBean.getSubmitButtonJS(ctx,
            ctx.getMap(ResourceList.COMMON_MAP_SELECT_ALL),
            ctx.getMessage(ResourceList.LOOKUP_INFO_DISPLAY_LOOKUP_TABLE).toString(),
            "onClick='document.lookup_entry_form.submit();return false;'",
            true,
            null));

      out.write("\n\n");
      out.write("\n\n");
      out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu, true) );
      out.write("\n\n</body>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
} catch (Throwable t) {
        			String processingError = "<script language=\"JavaScript\">\ntop.document.location.href = \""
        					+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

        			// log unexpected exceptions; show the stack trace only when configured
        			try {
        				if (!(t instanceof AustinException)) {
                                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        				}

        				if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
        					CharArrayWriter cr = new CharArrayWriter(1000);
        					PrintWriter p = new PrintWriter(cr);
        					t.printStackTrace(p);
        					processingError = UtilBean.showError(ctx, cr.toString());
        					p.close();
        				}
        			} catch (Throwable ignored) {

        			} finally {
        				out.println(processingError);
        			}
        			
        			
        		} finally {
        		 
        			// Cleans up the database context, closes the page timer, then writes the
        			// performance log in a fresh transaction. A failure rolls that transaction
        			// back and logs it, the context is cleaned up again either way, and the thread
        			// is unregistered last.
        			try {
        				 // clean up resources
        		        ctx.getDBContext().cleanUp();
        		        
        		        String uri = ctx.getPageURL(subMenu);
        		        ctx.getPerfLog().end(new StringBuffer().append("Page::").append(uri).toString());
        		        
        		        ctx.getDBContext().useTransaction();
        		        ctx.getPerfLog().dump();
        		        ctx.getDBContext().commit();

        		      } catch (Throwable PMT) {

        		        ctx.getDBContext().rollback();
        		        PMT.printStackTrace();
        		        Logger.getLogger( "jsp.footer").error( "Performance: rollback",PMT);
        		      } finally {
        		        ctx.getDBContext().cleanUp();
        		      }
        		      FuzaoThread.unregisterThread();
        		}

 // A forward URL left pending during the request replaces the closing tags. Its parameters are
 // appended in the map's iteration order, the first with "?" and the rest with "&"; for example a
 // map holding a=1 and b=2 gives "?a=1&b=2" or "?b=2&a=1".
 if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) { 
  // set JSP forward url and parameters if any
	StringBuffer jspForwardURL = new StringBuffer("");
    HashMap paramsHash = ctx.getGUIContext().getJSPForwardParams();
    if (null != paramsHash && paramsHash.size()>0) {
		int loopCount = 0;
		for (Iterator iter=paramsHash.entrySet().iterator(); iter.hasNext();loopCount++) {
			Map.Entry ent = (Map.Entry) iter.next();
			String key = (String) ent.getKey();
			String value = (String)ent.getValue();
			if (loopCount==0) {
				jspForwardURL.append("?"+key+"="+value+"");
			} else {
				jspForwardURL.append("&"+key+"="+value+"");
			}
		}
    }
	// The query text is turned into UTF-8 bytes and read back as ISO-8859-1, so each non-ASCII
	// character becomes one character per UTF-8 byte. The stored URL is cleared so the forward
	// happens only once.
	String forwardTo = ctx.getGUIContext().getJSPForwardURL() + (new String(jspForwardURL.toString().getBytes("UTF-8"),"ISO8859-1").toString());
	ctx.getGUIContext().setJSPForwardURL(null);
	
	out.clear();
    pageContext.forward(forwardTo);
	
 } else { 

      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n");
 } 
    } catch (Throwable t) {
        // Buffered page output is dropped before the page context handles the error, so a partial
        // page is not sent with the error output.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iHs.empty()) ((Tag) _jspx_iHs.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
