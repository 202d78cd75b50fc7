/*
 * Renders a popup page that lists the items of one category of a catalog's category tree and hands
 * the chosen item ids back to the window that opened it. _jspService runs the whole request: it
 * obtains or creates the session-scoped "ctx" context, sends unauthenticated users to login and
 * users without access to the no-privilege page, then picks the catalog, tree and version from
 * request parameters with the session beans as fallback. It then builds an item data source,
 * writes the JavaScript, HTML and buttons, and in finally blocks ends and commits the performance
 * log. Last, it forwards to any forward URL left pending on the context.
 */
package cynetra;

import com.ibm.ccd.content.common.CategorySelection;
import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.view.ItemSetView;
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
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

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

public class cat_item_list_popup extends HttpJspBase {
  /**
   * Page constant used for the access check, the page URL, the performance-log label and the
   * current submenu; it is static, so every request to this page shares it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_LIST_POPUP;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_item_list_popup.jsp#1 $";
  static final String cvsTagName = "$Name:  $";


    /**
     * Guarded by the double-checked lock at the top of _jspService so that _jspx_init runs at most
     * once per instance; _jspx_init itself does nothing.
     */
    private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  /**
   * The order of steps matters: the context must exist before the login and access checks, those
   * checks must pass before any data is loaded, and DB cleanup plus thread unregistration must run
   * in the inner finally whatever the outcome.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = null;
    JspWriter out = null;
    Object OUT = this;
    Object config = null;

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
      _jspxFactory  = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are servlet, request, response, no error page URL, session required, an
      // 8192-character buffer and autoflush, so early output stays buffered and out.clear() before
      // a forward can still discard it.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      config = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write("<!--\n");
out.write("-- Example Co. Confidential\n");
out.write("-- OCO Source Materials\n");
out.write("-- 5724-I68.\n");
out.write("-- (C) Copyright Example Co. 2000, 2004 - All Rights Reserved.\n");
out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
out.write("-- restricted by GSA ADP Schedule Contract with Example Co.\n");
out.write("-->\n");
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
        
    // These three headers stop browsers and proxies from caching the popup, so each open shows the
    // current items.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache"); 
 

      out.write("\n\n\n\n");
      ((ServletResponse)response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx =null;
      // Locking the session keeps two concurrent requests of one session from each creating a
      // context and overwriting the other's attribute.
      synchronized (session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){    
          try { 
            // Both failure branches throw from inside the outer try, so they end in the final
            // catch and reach handlePageException.
            ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      FuzaoRequest fuzaoRequest   = new FuzaoRequest(request);
      // A non-null trigo_login value makes the context re-read its login data from this request
      // before the security check below.
      String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
      if ( null != trigoLogin )
      {
        ctx.initializeContextFromRequest(fuzaoRequest);
      }
      // When the security context is invalid, the current URI and query are kept as the post-login
      // target only for the secure-invoker page or a trigo_login request; in every other case null
      // is stored as the forward URL.
      if ( !ctx.getSecurityContext().isValid() )
      {
        String forwardURL = null;
        if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
             null != trigoLogin )
        {
          forwardURL = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(forwardURL);
      
      
      out.write("\n");
      // Discards buffered output before forwarding, because pageContext.forward cannot run once
      // the response has been committed.
      out.clear();
      pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
      } else {
        try {
          // Registration here is paired with FuzaoThread.unregisterThread in the inner finally,
          // and perf-log begin with the end call made there.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // Access is denied only when the page is outside the listed exempt page constants and
          // the security context lacks the "<pageId>__view" action.
          boolean hasAccess = true;
          if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
              !ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")
              ) && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu != ResourceList.PAGE_OBJ_RENDERER &&
              subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) {
            hasAccess = false;
          }
          
          // A page flagged by getPageAustinOnlyFlag is denied to any context whose isAustin() is
          // false, even with the view action granted.
          boolean pageAustinOnly = ctx.getPageAustinOnlyFlag(subMenu);
          boolean austinOnlyDenied = false;
          if (pageAustinOnly && !ctx.isAustin()){
            austinOnlyDenied = true;
          }
          // Pages whose id begins with "HELP_" keep the context valid even without access. Every
          // other page marks the context invalid and forwards to the no-privilege page.
          if (hasAccess == false || austinOnlyDenied) {
            if (ctx.getPageId(subMenu).indexOf("HELP_") == 0) {
              // HELP pages stay valid
            } else {
              ctx.setValid(false);
              out.clear();
              pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
              return;
            }
          }
          // Recorded only after the access checks pass, so a denied request leaves the previous
          // submenu in place.
          ctx.getGUIContext().setCurrentSubMenu(subMenu);

          ctx.getCompanyId();

      
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // Localized messages are printed directly into JavaScript string literals. getListOfItems
      // starts from the hidden pipe_delim_item_ids value, adds each checked checkbox value and
      // removes each unchecked one, so choices held in the hidden field persist.
      out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
      out.print( ctx.getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString());
      out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
      out.print( ctx.getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString());
      // The submit helpers differ only in the form and doit value they set. Move and copy store
      // the chosen tree id and open the category-selection popup, and the later postRes call
      // finishes the action.
      out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
      // postRes maps action_name copy, move and recategorize to cp_items, mv_items and
      // recategorize_items. A copy with no destination categories stops with an alert, and a move
      // with none uses the uncategorize confirmation.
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
      out.write("\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n");
      out.write("<!-- i18n_end  -->\n\n");
      out.write("<html>\n<head>\n<title>WPC</title>\n");
      out.print( UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print( UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print( ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n");
      out.write("<script src=\"/js/tree.js\"></script>\n");

    // The session's catalog and category tree are the defaults; the ctg_id, ctr_id and version_id
    // parameters below can replace them.
    ICatalog bcatalog = SessionBeanBasket.getCtg(ctx).getBean();
    ICategoryTree tree = SessionBeanBasket.getCatTree(ctx).getBean();
    String curr_category = fuzaoRequest.getParameter("selected_category");
    // The parsed id is kept both in the hidden selected_category input and in the category choice
    // below.
    int selected_category = Checks.checkCategoryId(curr_category);
    StringBuffer tree_div=new StringBuffer(5000);
    tree_div.append("<input type=hidden name=selected_category value=" + selected_category + ">\n");
    StringBuffer scripttext = new StringBuffer(5000);
    ButtonList buttonlist = new ButtonList();
    
      //In popup we have catalog id/version id/ctr_id/version id parameter got from dialog
    int catalogId=Checks.checkCatalogId(fuzaoRequest.getParameter("ctg_id"));
    if(!Checks.isCatalogIdValid(catalogId)) {
        catalogId = bcatalog.getId();
    }
    int ctrId=Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
    if(!Checks.isCategoryTreeIdValid(ctrId)) {
        ctrId = tree.getId();
    }
    // The fallback version comes from the tree, and this one versionId is then used for both the
    // catalog and the tree lookup. Example: a valid ctg_id with no version_id takes the tree's
    // version, and the catalog is reloaded at that version if its own differs.
    int versionId=Checks.checkVersionId(fuzaoRequest.getParameter("version_id"));
    if(!Checks.isVersionIdValid(versionId)) {
        versionId = tree.getVersionId();
    }
    
    // The catalog is reloaded only when its id or version differs, so a request without overrides
    // reuses the session bean.
    if(catalogId != bcatalog.getId() || versionId != bcatalog.getVersionId()) {
        bcatalog = ctx.getCatalogMgr().getCatalogByIdVersion(catalogId,versionId);
    }

     if(ctrId != tree.getId() || versionId != tree.getVersionId()) {
        tree = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctrId, versionId);
    }
   
    String isCheck = "";
    ItemDataSource dataSource;
    CategorySelection categorySelection;
    String categoryPath;
    // A valid category id other than -3 selects that category and shows its first sorted display
    // path. Any other value builds the selection from the tree id and the literal -3, labelled
    // "Unassigned Items".
    if (Checks.isCategoryIdValid(selected_category) && selected_category != -3) {
        ICategory category=tree.getCategory(selected_category);
        categorySelection=new CategorySelection(ctx,bcatalog,category);
        dataSource=new ItemDataSource(ctx,categorySelection);
        // get(0) takes the first display/raw path pair of the sorted list, and element 0 of that
        // pair is the display path, joined with the delimiter image markup.
        String [] displayPath=(String[]) category.getFullDisplayPathsAndRawPathsSorted(ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1,-1,"absmiddle"),"/","/").get(0);
        categoryPath=displayPath[0];
    } else {
        categorySelection=new CategorySelection(ctx,bcatalog,tree.getId(),-3);
        dataSource=new ItemDataSource(ctx,categorySelection);
        categoryPath="Unassigned Items";
    }
    


      out.write("\n");
      // returnToParent hands the hidden selected_category value and getListOfItems() to
      // opener.postRes only while the opener window is still open; otherwise it alerts and does
      // nothing.
      out.write("\n<script language='JavaScript'>\n\nvar itmsInCategory = new Array();\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        var f = document.action_items_form;\n        opener.postRes(f.selected_category.value, getListOfItems());\n    }\n}\n</script>\n\n\n");
 
    // Commit returns the selection to the opener. Abort calls the opener's closeWin, which closes
    // this popup through the opener's select_categories_window reference.
    buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx, 
           ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='returnToParent(); return false;'",
                                                    true,null));
    buttonlist.addButton(UtilBean.getSubmitButtonJS(ctx, 
           ctx.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='opener.closeWin(); return false;'", true));

    String items_in_hierarchy;
    
    // The count chooses the message: exactly 1 uses the singular text with the path, and any other
    // count, including 0, uses the plural text. Example: sz=5 yields the plural message with "5"
    // and categoryPath.
    int sz=dataSource.size();
    if(sz == 1) {
         items_in_hierarchy =ctx.getMessage(ResourceList.ITEM_INFO_ONE_ITEM_IN_HIERARCHY, new Object[] {categoryPath }).toString();
    } else {
        items_in_hierarchy = ctx.getMessage(ResourceList.ITEM_INFO_ITEMS_IN_HIERARCHY,
                                            new Object[] { sz + "", categoryPath }).toString();
    }

        // With no items, a one-column table shows the no-items row. Otherwise ItemSetView fills
        // the attribute, list and script buffers that are printed next.
        if(sz==0) {
            TableBean tableBean = new TableBean(null, ctx, subMenu, items_in_hierarchy, 1, null, null, "");
            tableBean.addRow(new String[] { ctx.getMessage(ResourceList.ITEM_INFO_NO_ITEMS_RETURNED).toString()});
            out.println(tableBean.displayTable());
        } else {
           StringBuffer itemAttrBuffer=new StringBuffer(5000);
           StringBuffer itemListBuffer=new StringBuffer(5000);
           ItemSetView.displayItemPopupAttributes (fuzaoRequest, bcatalog,  ctx, dataSource, subMenu, items_in_hierarchy, true, buttonlist, itemAttrBuffer, itemListBuffer,tree_div,scripttext);
       
      out.write("\n");
      out.print( itemAttrBuffer);
      out.write("\n");
      out.print( itemListBuffer);
      out.write("\n");
 }
      out.write("\n<br>\n");
      // The buttons and scripttext are written in both branches; in the empty branch scripttext
      // stays empty, so the script element has no body.
      out.print( buttonlist);
      out.write("\n<p>\n<script language='JavaScript'>\n");
      out.print( scripttext);
      out.write("\n</script>\n</p>\n\n\n</body>\n");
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
          // By default the error output is a script that sends the top window to the static error
          // page. The stack trace replaces it only when configuration exception_visible is "true"
          // and isAustin() is true.
          String errorPage = "<script language=\"JavaScript\">\n" +
                 "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
          try {
            // Only exceptions that are not AustinException are logged here.
            if ( !(t instanceof AustinException) )
              Logger.getLogger("jsp.footer").error("Not an AustinException", t);

            String show_exception = Configuration.getValue("exception_visible", "");

            if("true".equals(show_exception) && ctx.isAustin()){
              CharArrayWriter cw = new CharArrayWriter(1000);
              PrintWriter pw = new PrintWriter(cw);
              t.printStackTrace(pw);
              String error = cw.toString();
              errorPage = UtilBean.showError(ctx, error);
              pw.close();
            }
          } catch (Throwable t2) {
          } finally {
            // Runs even when building the error page fails, so some error output always follows a
            // caught exception.
            out.println(errorPage);
          }
        } finally {
          // The page's DB state is cleaned up first. The performance log is then ended and dumped
          // inside a fresh transaction and committed; any failure rolls that transaction back, and
          // cleanUp runs again either way.
          try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
          } finally {
            ctx.getDBContext().cleanUp();
          }
          // Called after the DB work so the thread stays registered for the whole page, including
          // the performance-log commit.
          FuzaoThread.unregisterThread();
        }

        // Forward to the pending JSP forward URL, if one is set
        if ( null != ctx &&
             null != ctx.getGUIContext() &&
             ctx.getGUIContext().isJSPForwardSet() )
        {
          String queryString = "";
          HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
          if ( null != jspForwardParams &&
               jspForwardParams.size() > 0 )
          {
            int i = 0;
            for (Iterator itr = jspForwardParams.entrySet().iterator(); itr.hasNext();) {
              Map.Entry entry = (Map.Entry)itr.next();
              String key = (String)entry.getKey();
              String val = (String)entry.getValue();
              if ( 0 == i )
              {
                queryString += "?" + key + "=" + val + "";
              } else {
                queryString += "&" + key + "=" + val + "";
              }
              ++i;
            }
          }

          // Each UTF-8 byte of the query becomes one ISO-8859-1 character, so "é" turns into two
          // characters. Clearing the URL afterwards keeps a later request from forwarding again.
          String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(queryString.getBytes("UTF-8"), "ISO8859-1");
          ctx.getGUIContext().setJSPForwardURL(null);
          out.clear();
          pageContext.forward( forwardURL );
          return;
        }
      
      out.write("\n");
      out.write("\n");
      // The closing html tag is written only when no pending forward took over the response.
      out.write("\n</html>\n");
      }
    } catch (Throwable t) {
        // Buffered output is dropped before handlePageException so partial page markup does not
        // precede the error handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
       while (!stack.empty()) ((Tag)stack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
