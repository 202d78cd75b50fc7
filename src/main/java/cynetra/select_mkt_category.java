/*
 * Renders an HTML page where a user browses or searches one category tree, collects category ids,
 * and posts them back to the window that opened it. Each request fetches or creates the
 * session-scoped context and sends an unauthenticated user to the login page. It then checks page
 * access, reads the request parameters and picks the tree, which is stored in a session bean. Next
 * it writes a search box, any search hits, a drill-down tree script, a table of chosen categories,
 * and two hidden forms that carry state into the next round trip. A finally block clears database
 * state and stores the performance log, and any forward queued during rendering runs last.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CategoryTreeBean;
import common.context.AustinContext;
import common.db.IQuery;
import common.db.QueryExec;
import common.db.String1DProcessor;
import common.error.AustinException;
import common.jspTools.CategoryTreeView;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

public class select_mkt_category extends HttpJspBase
{
    /**
     * Static, so it is shared by every instance of the page; it turns true after the first request
     * has run _jspx_init inside the synchronized block of _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Does nothing; _jspService calls it once, under a lock on this instance, before the first
     * request is served.
     */
    final public void _jspx_init() throws JspException
    {
    }

    /**
     * Page object id used in many places: the URL lookup, the "<pageId>__view" access check, the
     * Austin-only flag, the performance-log key, and the action URL of both hidden forms. The
     * forms therefore always post back to this same page.
     */
    static int subMenu      = ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY;

    /**
     * The doit value that turns on the search-results block. It is written into the hidden
     * search_category form, so submitting that form returns here in search mode.
     */
    static String sSEARCH = "search_ctg";
    /**
     * The doit value written into refocus_form. Neither the "init" branch nor the search branch
     * matches it, so a refocus submit only redraws the tree from the posted refocus_ids and
     * recenter_on.
     */
    static String sREFOCUS = "refocus";

    /**
     * Handles one request from top to bottom. It checks login, then access, builds the page from
     * request parameters and session state, and finally cleans up the database context and
     * performance log. Only after that does it act on any forward that was queued during
     * rendering. Each failure is handled in one of two places: failures inside the page body
     * become an error redirect script, and failures outside it go to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory __jspFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack tagStack = new Stack();

        try {
            // Double-checked guard: the unsynchronized test skips the lock once initialization is
            // done, and the second test inside the lock stops two first requests from both running
            // _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            __jspFactory = JspFactory.getDefaultFactory();
            (response).setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session, an 8192-character buffer and autoflush. The buffer is why
            // out.clear() can drop earlier output before a forward, as long as the buffer has not
            // flushed yet.
            pageContext = __jspFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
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
            out.write("\n\n");
            out.write("\n\n");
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
            (response).setHeader("Pragma","no-cache");
            (response).setHeader("Expires","-1");
            (response).setHeader("Cache-Control","no-cache");

            out.write("\n\n");
            // The content type is set again next with Const.CHARSET_VALUE, after the no-cache
            // headers, replacing the ISO-8859-1 value set earlier.
            out.write("\n\n");
            (response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            Boolean __createctx = false;
            // Locking on the session stops two requests in the same session from each creating and
            // storing their own AustinContext. The later request would otherwise replace the
            // context the earlier one is already using.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    __createctx = new Boolean(true);
                    try {
                        // Both failure paths become exceptions that the outermost catch passes to
                        // handlePageException, so a context that cannot be created produces the
                        // container's error handling, not this page.
                        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // Storing the new context in session scope makes later requests reuse it along
                    // with its security, GUI and DB state.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");

            // a login request passes its login information along
            FuzaoRequest fRequest = new FuzaoRequest(request);
            // A trigo_login parameter marks a request that carries login data; null is the
            // fallback, so only such requests reach initializeContextFromRequest.
            String trigosubmit = StringUtils.checkString(fRequest.getParameter("trigo_login"), null);

            if( trigosubmit != null )
            {
                // initialize the context from the login request
                ctx.initializeContextFromRequest(fRequest);
            }

            // If the context is not authenticated, the page records where to come back to and
            // forwards to the login page. The return URL is the URI plus query string, and it is
            // kept only for the secure-invoker page or a login submit. In every other case null is
            // stored, which clears any earlier forward URL.
            if (!((ISecurityAuthenticationHandler)(ctx.getSecurityContext())).isValid())
            {
                String trigoReturn = null;
                if((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (trigosubmit != null))
                {
                    trigoReturn = fRequest.getRequestURI() + "?" + fRequest.getQueryString();
                }
                ctx.getGUIContext().setJSPForwardURL(trigoReturn);

                out.write("\n");

                // Clears the HTML written so far so the forward starts with an empty response; the
                // return below stops the rest of this page from running.
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

                // stop processing this page after forwarding
                return;
            }
            else
            {
                try
                {
                    // Paired with FuzaoThread.unregisterThread and with getPerfLog().end in the
                    // finally block further down, so each request opens and closes its own
                    // registration and timing entry.
                    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                    ctx.getPerfLog().reset();
                    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                    boolean no_access = false;
                    // The access rule is that the user needs the "<pageId>__view" action. The
                    // no-privilege and sign-out pages are exempt from the check, and the pages
                    // listed below override a failed check.
                    if(subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !((ISecurityAccessHandler)(ctx.getSecurityContext())).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")))
                    {
                        no_access = true;
                        // Allow access for a select list of pages.
                        if(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
                           subMenu == ResourceList.PAGE_OBJ_RENDERER ||
                           subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                           subMenu == ResourceList.PAGE_OBJ_SIGN_OUT )
                        {
                            no_access = false;
                        }
                    }
                    boolean isAppropriate = true;
                    // A page flagged as Austin-only is marked inappropriate for a context where
                    // isAustin() is false.
                    if (
                        (ctx.getPageAustinOnlyFlag(subMenu)) && (!ctx.isAustin())
                        )
                    {
                        isAppropriate = false;
                    }

                    // Pages whose id starts with "HELP_" are never invalidated. For other pages a
                    // failed check calls ctx.setValid(false), but rendering still continues in
                    // this request.
                    if( (no_access || !isAppropriate) &&
                        !(ctx.getPageId(subMenu).indexOf("HELP_") == 0))
                    {
                        // don't give access if there isn't a matching objId__action
                        ctx.setValid(false);
                    }

                    // Records this page as the current sub-menu in the GUI context before any HTML
                    // that depends on the look is written.
                    ctx.getGUIContext().setCurrentSubMenu(subMenu);
                    ctx.getCompanyId();

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n <!--i18n_begin by jdoe, 2004-07-17 -->\n ");
                    out.write("\n <script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n");
                    out.write("\n");
                    out.write("\n");
                    // The inline scripts below call helpers that the inline script itself never
                    // defines, such as addToDelimited, deleteFromDelimited, unflattenAttribs,
                    // isBlank, Node_addChild, displayDrillDownNode and the SELECT_MKT_CATEGORY
                    // message strings. They come from the script files included here and in the
                    // head.
                    out.write("\n<script src=\"/js/includefiles/cynetra/select_mkt_category_jsp_include.jsp\" ></script>\n");
                    out.write("\n\n<html>\n<head>\n<title>Nimbus</title>\n");
                    out.print( UtilBean.getHeadFont());
                    out.write("\n<script src=\"/js/tools.js\"></script>\n");
                    out.print( ctx.getGUIContext().getLook().getStyleSheet());
                    out.write("\n");
                    out.print( UtilBean.getAppFont(ctx));
                    out.write("\n</head>\n<body bgcolor=\"");
                    out.print( ctx.getGUIContext().getLook().getMainCellBackGround());
                    out.write("\">\n<script src=\"/js/tree.js\"></script>\n\n");

                    // The tree the user is working in is held in the session bean basket under
                    // "To". Its bean can be null, and that case falls through to the "no
                    // categories available" message further down.
                    CategoryTreeBean myTree = SessionBeanBasket.getCatTree(ctx, "To");

                    ICategoryTree tree = myTree.getBean();

                    // Request parameters and their fallbacks: doit and search_name default to
                    // "-1", src_id to "-1", and dst_ids to an empty "|"-delimited list of chosen
                    // category ids.
                    String doit     = StringUtils.checkString(fRequest.getParameter("doit"),"-1");
                    String searchString = StringUtils.checkString(fRequest.getParameter("search_name"),"-1");
                    int treeId      = Checks.checkCategoryTreeId(fRequest.getParameter("dst_ctr_id"));
                    String srcId    = StringUtils.checkString(fRequest.getParameter("src_id"),"-1");
                    String dstIds   = StringUtils.checkString(fRequest.getParameter("dst_ids"),"");
                    boolean ignoreItemsOnlyOnLeaf = StringUtils.checkBoolean(fRequest.getParameter("ignoreItemsOnlyOnLeaf"), false);

                    // In "init" mode the chosen list starts from the item's current categories in
                    // tree treeId, joined with "|". For example, an item in categories 12 and 40
                    // gives dstIds "12|40".
                    if("init".equals(doit)) {
                        int ctgId = Checks.checkCatalogId(fRequest.getParameter("ctgId"));
                        // take the destination ids from the item's current categories
                        dstIds = DelimitedStringTools.arrayListToDelim(ctx.getCatalogMgr().getCatalogById(ctgId)
                                .getItemById(Checks.checkItemId(fRequest.getParameter("itemId")))
                                .getCategoryIdsForCategoryTreeId(treeId), "|");
                    }

                    // A valid dst_ctr_id switches the tree and saves it in the session bean.
                    // Neither hidden form posts dst_ctr_id, so later round trips depend on this
                    // saved bean to stay on the same tree.
                    if( Checks.isCategoryTreeIdValid(treeId)) {
                        // change the tree, if asked politely
                        tree = ctx.getCatalogMgr().getCategoryTreeById(treeId);
                        myTree.setBean(tree);
                    }

                    // When the tree allows items only on leaves, the page switches to the
                    // leaf-only search queries and the "search for leaf categories" prompt.
                    boolean mktActionsOnlyOnVidLeaf = (null != tree) && tree.itemsOnlyOnLeaves();

                    if( (null != tree) && Checks.isCategoryTreeIdValid(tree.getId())) {
                        // refocus_ids lists the expanded categories and recenter_on names the node
                        // to scroll to; each falls back to the root id. An invalid recenter value
                        // is also replaced by the root id, because it is printed straight into
                        // script as a number to compare against.
                        String refocusId = StringUtils.checkString(fRequest.getParameter("refocus_ids"),tree.getRootCategory().getId()+"");
                        String recenterTheTree = StringUtils.checkString(fRequest.getParameter("recenter_on"),tree.getRootCategory().getId()+"");
                        if (!Checks.isCategoryIdValid(recenterTheTree)) {
                            recenterTheTree = tree.getRootCategory().getId()+"";
                        }
                        // The array is sized from the token count before any token is consumed.
                        // For example, "5|17|23" gives a length of 3, which the loop below fills
                        // in order.
                        StringTokenizer st1 = new StringTokenizer(refocusId,"|");
                        String [] refocusIds = new String[st1.countTokens()];

                        out.write("\n");
                        // The visible search form only holds the text box and cannot submit. The
                        // button calls searchCategoryName, which copies the text into the hidden
                        // search_category form and submits that form.
                        out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_SELECT).toString(), -1));
                        out.write("\n<form name=get_search_name onsubmit='return false'>\n<table cellspacing=0 cellpadding=0 border=0>\n<tr>\n<td>\n");
                        if(mktActionsOnlyOnVidLeaf) {
                            out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_SEARCH_FOR_LEAF_CATEGORIES).toString());
                        }
                        else
                        {
                            out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_SEARCH_FOR_CATEGORIES).toString());
                        }
                        out.write("\n</td>\n<td>\n<input type=text name=search_name>\n</td>\n</form>\n<td>\n");
                        out.print( UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onclick='searchCategoryName(); return false;'", true, null));
                        out.write("\n</td>\n</tr>\n</table>\n");
                        out.print( ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n");

                        // collect the ids of the expanded categories
                        int i = 0;
                        String partialSearchString = null;
                        if(st1.hasMoreTokens())
                        {
                            while(st1.hasMoreTokens())
                            {
                                refocusIds[i]=st1.nextToken();
                                i++;
                            }
                        }

                        // Search for a category name
                        if ( (sSEARCH.equals(doit)) ) {

                            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.SEARCH_INFO_SEARCH_RESULTS).toString(), -1));
                            out.println("<form name=search_results>");

                            String[] raw_ids = null;
                            if(!"".equals(searchString))
                            {
                                // Builds an upper-case LIKE pattern. SQL LIKE wildcards in the
                                // input are escaped, the user's "*" becomes "%", and the whole is
                                // wrapped in "%". For example, shoe*red becomes %SHOE%RED%, which
                                // matches names that contain SHOE followed later by RED.
                                partialSearchString = StringUtils.toSqlUpperCase("%" + StringUtils.replaceString( StringUtils.escapeSqlLike(searchString), "*", "%") + "%");

                                if (mktActionsOnlyOnVidLeaf)
                                {
                                    // The tree id, version id and company id are passed by
                                    // position to the leaf-only display-name query, which is why
                                    // the same values appear more than once.
                                    IQuery q = QueryExec.getLeafCategoryIdsByDisplayNameQ(ctx,
                                        tree.getId(),
                                        partialSearchString,
                                        tree.getVersionId(),
                                        tree.getVersionId(),
                                        tree.getVersionId(),
                                        tree.getVersionId(),
                                        tree.getId(),
                                        ctx.getCompanyId());

                                    raw_ids = (String[]) q.execute(String1DProcessor.inst());
                                }
                                else
                                {
                                    IQuery categoryIdByDisplayNameQ = QueryExec.getCategoryIdByDisplayNameQ(ctx, tree.getId(), partialSearchString, tree.getVersionId(), tree.getVersionId());
                                    raw_ids = (String[])categoryIdByDisplayNameQ.execute(String1DProcessor.inst());
                                }
                                // check for customer localized names
                                Locale edl = UtilBean.getEntryDisplayLocale(ctx);
                                if (null != edl)
                                {
                                    IQuery q = null;
                                    if (mktActionsOnlyOnVidLeaf)
                                        q = QueryExec.getLeafCategoriesBySysAttribIgnoreCaseQ
                                                  (ctx,
                                                   ctx.getCompanyId(),
                                                   tree.getId(),
                                                   "locale_display_name_" + edl.toString(),
                                                   partialSearchString,
                                                   tree.getVersionId(),
                                                   tree.getVersionId(),
                                                   tree.getVersionId(),
                                                   tree.getVersionId(),
                                                   tree.getId(),
                                                   ctx.getCompanyId()
                                                   );
                                    else
                                    {
                                        q = QueryExec.getCategoriesBySysAttribIgnoreCaseQ
                                              (ctx,
                                               ctx.getCompanyId(),
                                               tree.getId(),
                                               "locale_display_name_" + edl.toString(),
                                               partialSearchString,
                                               tree.getVersionId(),
                                               tree.getVersionId()
                                              );
                                    }
                                    String[] locIds = (String[]) q.execute(String1DProcessor.inst());

                                    if (null != locIds)
                                    {
                                        // Merges the two hit lists into one array. Display-name
                                        // hits come first, and a localized hit already among them
                                        // is replaced by "-1", which the validity check below
                                        // skips. For example, raw [7, 9] and localized [9, 11]
                                        // give [7, 9, -1, 11].
                                        String[] intmpX = new String[raw_ids.length + locIds.length];
                                        HashSet seenIds = new HashSet(raw_ids.length);
                                        for (int cpIdx = 0; cpIdx < raw_ids.length; ++cpIdx)
                                        {
                                            intmpX[cpIdx] = raw_ids[cpIdx];
                                            seenIds.add(intmpX[cpIdx]);
                                        }
                                        for (int cpIdx = raw_ids.length; cpIdx < intmpX.length; ++cpIdx)
                                        {
                                            String candidateInsert = locIds[cpIdx - raw_ids.length];
                                            if (!seenIds.contains(candidateInsert))
                                            {
                                                intmpX[cpIdx] = candidateInsert;
                                            }
                                            else
                                            {
                                                intmpX[cpIdx] = "-1";
                                            }
                                        }
                                        raw_ids = intmpX;
                                    }
                                }
                            }

                            UtilBean.getEntryDisplayLocale(tree.getContext());

                            // Each valid id is shown with one line per full path from the root.
                            // Ids that fail isCategoryIdValid, such as the "-1" fillers, produce
                            // no output.
                            for(int sr_idx = 0 ; sr_idx < raw_ids.length; sr_idx++)
                            {
                                String sr_id = raw_ids[sr_idx];
                                if( Checks.isCategoryIdValid(sr_id))
                                {
                                    // get categoryPath
                                    ICategory c = tree.getCategory(Checks.checkCategoryId(sr_id));

                                    ArrayList fullPathsList = new ArrayList();
                                    // The paths are built with the private-use character U+F8FF as
                                    // separator. After HTML escaping, that character is swapped
                                    // for the delimiter image, so the image markup is never
                                    // escaped.
                                    fullPathsList.addAll(c.getFullPaths( "\uf8ff", true ));

                                    // The root category never gets a checkbox, because it cannot
                                    // be chosen as a target.
                                    if(c.getId() != tree.getRootCategory().getId())
                                    {
                                        String outputPathStringHTML = "";

                                        for( int j = 0; j < fullPathsList.size(); j++)
                                        {
                                            String fullPathString       = StringUtils.escapeForHTML ((String)fullPathsList.get(j));

                                            outputPathStringHTML = outputPathStringHTML +
                                                StringUtils.replaceString(fullPathString,
                                                    "\uf8ff",
                                                    ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle")) + "<br>";
                                        }
                                        // The checkbox value is the category id, which
                                        // addSelectedToDst collects by the field name
                                        // select_search_result.
                                        out.println("<input name=select_search_result type=checkbox value=\"" + sr_id + "\">" + outputPathStringHTML );
                                    }
                                }
                            }

                            out.println("</form>");
                            // The test counts raw hits, including "-1" fillers and the root. So if
                            // only the root matched, the Select button still appears even though
                            // no checkbox is listed.
                            if (raw_ids.length>0) {
                                out.println( UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_SELECT_BUTTON), "onclick='addSelectedToDst(); return false;'", true, ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SELECT).toString()));
                            } else {
                                out.println( ctx.getMessage(ResourceList.SEARCH_INFO_NO_SEARCH_RESULTS_FOUND).toString() );
                            }
                            out.println( ctx.getGUIContext().getLook().endParagraph());
                        }

                        // Starts the client-side tree model. CatNode objects are kept in cnList by
                        // id, and each node's toString returns the HTML for one row of the
                        // drill-down.
                        out.write("\n<script language='JavaScript'>\n\n//================================================================================\n//\n// CatNode\n//\n//================================================================================\n\nvar cnList = new Array();\n\nfunction CatNode_toString() {\n    var s = \"\";\n\n    s = \"\"\n        + \"&nbsp;\"\n        + this.name + \" \";\n");

                        // When the tree restricts items to leaves and the request did not ask to
                        // ignore that rule, this emitted if makes the following select-link block
                        // apply only to nodes with no children.
                        out.println( (!ignoreItemsOnlyOnLeaf && tree.itemsOnlyOnLeaves()) ? "if ((this.children.length == 0) && !this.hasChildren)" : "");
                        // Only nodes with parents get a Select link, so the root can never be
                        // added from the tree. The node whose id matches recenterTheTree gets the
                        // selected_category anchor.
                        out.write("\n\n    if (this.parents.length != 0)\n    {\n        s += \"\"\n            + \"&nbsp;<a href='' onClick='addToDstList(\\\"\" + this.id + \"\\\"); return false'>\"\n            //+ \"[\"+CATEGORY_INFO_SELECT_JS+\"]</a>\";\n            //i18n_begin\n            + \"[\"+SELECT_MKT_CATEGORY.SELECT_JS+\"]</a>\";\n            //i18n_end\n    }\n\n    return s;\n}\n\nfunction CatNode(flattened_attribs, isSelectable)\n{\n    var attribs_array = unflattenAttribs(flattened_attribs);\n\n    this.id               = attribs_array[\"id\"];\n    this.name             = attribs_array[\"name\"];\n    this.hasChildren      = attribs_array[\"hasChildren\"];\n    this.isLatest         = attribs_array[\"isLatest\"];\n    this.isLocalized      = attribs_array[\"isLocalized\"];\n    this.hasLocalizedName = attribs_array[\"hasLocalizedName\"];\n    this.dst_ids          = attribs_array[\"dst_ids\"];\n\n    cnList[this.id] = this;\n\n    if (this.id == ");
                        out.print( recenterTheTree);
                        // submit_refocus_form toggles a node. An expanded node with loaded
                        // children is removed from refocus_ids along with its descendants, and any
                        // other node is added. Every submit appends an anchor to the action so the
                        // browser scrolls to the node or the chosen list. returnToParent hands
                        // src_id, dst_ids and dst_names to opener.postRes and warns instead if the
                        // opener has been closed.
                        out.write(")\n        this.name = \"<a name=selected_category></a>\" + this.name;\n\n    this.parents = new Array();\n    this.children = new Array();\n    this.addChild = Node_addChild;\n    this.toString = CatNode_toString;\n    this.isSelectable = (\"true\" == this.isSelectable);\n    this.hasChildren = (\"true\" == this.hasChildren);\n    this.isLatest = (\"true\" == this.isLatest);\n}\n\nfunction submit_refocus_form(cnId)\n{\n    var cn = cnList[cnId];\n    var f = document.refocus_form;\n    f.recenter_on.value = cnId;\n    if (cn.hasChildren && (cn.children.length != 0))\n        deleteFromList(cnId);\n    else\n        addToList(cnId);\n    f.submit();\n }\n\n\nfunction addToList(cnId)\n{\n    var f = document.refocus_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n    f.action = f.action + \"#selected_category\";\n}\n\n\nfunction deleteFromList(cnId)\n{\n    var f = document.refocus_form;\n    var refocus_ids = f.refocus_ids.value;\n    f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n    var cn = cnList[cnId];\n    for (var i = 0; i < cn.children.length; ++i)\n    {\n        deleteFromList(cn.children[i].id);\n    }\n    f.action = f.action + \"#selected_category\";\n}\n\n\n\nfunction submit_refocus_form_blindly(cnId)\n{\n    var f = document.refocus_form;\n    f.refocus_ids.value = cnId;\n    f.recenter_on.value = cnId;\n    f.action = f.action + \"#selected_category\";\n    f.submit();\n}\n\nfunction addToDstList(cnId)\n{\n    var f = document.refocus_form;\n    var dst_ids = f.dst_ids.value;\n    f.dst_ids.value = addToDelimited(dst_ids, cnId);\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\nfunction addSelectedToDst() {\n    var g = document.search_results;\n    var f = document.refocus_form;\n    var s_lst = g.elements;\n    for (var i=0; i<s_lst.length; i++) {\n        if ((s_lst[i].name =='select_search_result') && (s_lst[i].checked)) {\n            var dst_ids = f.dst_ids.value;\n            f.dst_ids.value = addToDelimited(dst_ids, s_lst[i].value);\n        }\n    }\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\nfunction deleteFromDstList(cnId)\n{\n    var f = document.refocus_form;\n    var dst_ids = f.dst_ids.value;\n    f.dst_ids.value = deleteFromDelimited(dst_ids, cnId);\n    f.action = f.action + \"#category_list_section\";\n    f.submit();\n}\n\n\nfunction isHere()\n{\n    return !(opener == null || opener.closed);\n}\n\nfunction returnToParent()\n{\n    if (!isHere())\n    {\n        //alert(CATEGORY_INFO_SOURCE_WINDOW_CLOSED_JS);\n        //i18n_begin\n        alert(SELECT_MKT_CATEGORY.SOURCE_WINDOW_CLOSED_JS);\n        //i18n_end\n    }\n    else\n    {\n        var f = document.refocus_form;\n        var dst_ids = f.dst_ids.value;\n        opener.postRes(f.src_id.value, f.dst_ids.value, f.dst_names.value);\n    }\n}\n\nfunction searchCategoryName() {\n    var g = document.search_category;\n    var f = document.get_search_name;\n    if (!isBlank(f.search_name))\n    {\n        g.search_name.value = f.search_name.value;\n        g.submit();\n        return true;\n    }\n    else\n    {\n        //alert(CATEGORY_INFO_MUST_ENTER_SEARCH_NAME_JS);\n        //i18n_begin\n        alert(SELECT_MKT_CATEGORY.MUST_ENTER_SEARCH_NAME_JS);\n        //i18n_end\n        return false;\n    }\n}\n\n</script>\n\n");
                        out.write("\n");
                        out.print( ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_SELECT_A_CATEGORY).toString(), -1));
                        out.write("\n<script language=\"JavaScript\">\n");
                        // The output of displayDrillDown, built from refocusIds, defines the
                        // client tree. The document.write lines that follow draw it from cnroot.
                        out.println( CategoryTreeView.displayDrillDown(ctx, tree, refocusIds ));
                        out.write("\ndocument.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\ndocument.write(displayDrillDownNode(cnroot, \"\", true, true));\ndocument.write(\"</table>\");\n</script>\n");
                        out.print( ctx.getGUIContext().getLook().endParagraph());
                        out.write("\n<p>\n\n\n\n");
                        out.write("\n");

                        // Stays empty in this page, so the dst_names fields of both forms and the
                        // value passed to opener.postRes are always empty strings.
                        String dstNames = "";

                        // Builds the "selected categories" table from dst_ids, one row per id,
                        // only when the list has at least one id.
                        StringTokenizer st2 = new StringTokenizer(dstIds,"|");
                        if(st2.hasMoreTokens())
                        {
                            String columns[]     = { "75%", "5%" };
                            TableBean CatIdTable = new TableBean( null, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_SELECTED_CATEGORIES).toString(), 0, null, columns, "width=80%" );

                            StringBuffer CatIdSB = new StringBuffer();
                            CatIdSB.append("<a name=category_list_section></a>");

                            while(st2.hasMoreTokens())
                            {
                                try {
                                    // An id that fails checkCategoryId or cannot be loaded raises
                                    // AustinException. The catch skips that row instead of failing
                                    // the page.
                                    int thisCategoryId = Checks.checkCategoryId(st2.nextToken());
                                    ICategory c = tree.getCategory(thisCategoryId);

                                    // Each entry holds a display path and a raw path. The raw path
                                    // becomes the tooltip of the shown display path, and both are
                                    // HTML-escaped first.
                                    List columnPathList = c.getFullDisplayPathsAndRawPathsSorted(ctx.getCategoryDisplayPathDelimiter(),"/","/");

                                    StringBuffer sbCol = new StringBuffer();
                                    String tmpRawString = null;
                                    String tmpDisplayString = null;
                                    String[] strTmp = null;
                                    for (int cnt = 0; cnt < columnPathList.size(); cnt++)
                                    {
                                        strTmp = (String[])columnPathList.get(cnt);
                                        tmpDisplayString = StringUtils.escapeForHTML(strTmp[0]);
                                        tmpRawString = StringUtils.escapeForHTML(strTmp[1]);
                                        sbCol.append( "<map title=\"" + tmpRawString + "\">" + tmpDisplayString + "</map> </br>" ) ;
                                    }

                                    // Clicking a row refocuses the tree on the category's first
                                    // parent, so the category shows as an expanded child. A root
                                    // category has no parent, so it refocuses on itself.
                                    CatIdTable.addRow( new String[]
                                    {
                                        "<a href='' onclick='submit_refocus_form_blindly(\"" + (c.getId() == tree.getRootCategory().getId() ? ("" + c.getId()) : ((String)c.getParents().keySet().iterator().next())) + "\"); return false;'>" + sbCol.toString() + "</a>",
                                        UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "onClick='deleteFromDstList(\"" + c.getId() + "\"); return false;'", true, null)
                                    });
                                } catch (AustinException noCheckDropOut) {
                                    continue;
                                }
                            }
                            // The table follows the category_list_section anchor that the JS
                            // handlers add to the form action, so the page reopens scrolled to
                            // this list.
                            CatIdSB.append( CatIdTable.displayTable() );

                            out.println( CatIdSB.toString() );
                        }

                        // refocus_form carries all state between round trips:
                        // ignoreItemsOnlyOnLeaf, refocus_ids, dst_ids and src_id, each escaped for
                        // the attribute. recenter_on stays empty until script fills it in just
                        // before submitting.
                        out.write("\n\n<form method=post name=refocus_form action='");
                        out.print( Tools.getURL(ctx, subMenu) );
                        out.write("' onsubmit='return true'>\n<input type=hidden name=ignoreItemsOnlyOnLeaf value=");
                        out.print( new Boolean(ignoreItemsOnlyOnLeaf).toString() );
                        out.write(">\n<input type=hidden name=refocus_ids value=\"");
                        out.print( StringUtils.escapeForHTML(refocusId) );
                        out.write("\">\n<input type=hidden name=recenter_on>\n<input type=hidden name=doit value='");
                        out.print( sREFOCUS );
                        out.write("'>\n<input type=hidden name=dst_ids value=\"");
                        out.print( StringUtils.escapeForHTML(dstIds) );
                        out.write("\">\n<input type=hidden name=src_id value=\"");
                        out.print( StringUtils.escapeForHTML(srcId) );
                        out.write("\">\n<input type=hidden name=dst_names value=\"");
                        out.print( dstNames );
                        // search_category repeats the same state fields with doit set to search
                        // mode, so running a search keeps the expanded nodes and the chosen list.
                        out.write("\">\n</form>\n\n<form method=post name=search_category action='");
                        out.print( Tools.getURL(ctx, subMenu) );
                        out.write("' onsubmit='return true'>\n<input type=hidden name=ignoreItemsOnlyOnLeaf value=");
                        out.print( new Boolean(ignoreItemsOnlyOnLeaf).toString() );
                        out.write(">\n<input type=hidden name=doit value='");
                        out.print( sSEARCH );
                        out.write("'>\n<input type=hidden name=search_name>\n<input type=hidden name=refocus_ids value=\"");
                        out.print( StringUtils.escapeForHTML(refocusId) );
                        out.write("\">\n<input type=hidden name=recenter_on>\n<input type=hidden name=dst_ids value=\"");
                        out.print( StringUtils.escapeForHTML(dstIds) );
                        out.write("\">\n<input type=hidden name=src_id value=\"");
                        out.print( StringUtils.escapeForHTML(srcId) );
                        out.write("\">\n<input type=hidden name=dst_names value=\"");
                        out.print( dstNames );
                        out.write("\">\n</form>\n\n<table cellspacing=0 cellpadding=0 border=0>\n<tr valign='top'><td>\n");
                        // Commit sends the chosen ids to the opener through returnToParent; Abort
                        // asks the opener to close this window through opener.closeWin.
                        out.print( UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onclick='returnToParent(); return false;'", true, null) );
                        out.write("\n</td><td>");
                        out.print( UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_ABORT), "onclick='opener.closeWin(); return false;'", true) );
                        out.write("\n</td></tr>\n</table>\n\n");
                    }
                    else
                    {
                        // Reached when no tree is available from the session or from a valid
                        // dst_ctr_id.
                        out.println( ctx.getMessage(ResourceList.CATEGORY_INFO_NO_CATEGORIES_AVAILABLE_SESSION_TIMED_OUT).toString() );

                    }// end category tree

                    // Defines searchCategoryName again, outside the tree branch. When both copies
                    // are written the later one wins, and the two bodies differ only in
                    // whitespace.
                    out.write("\n<script language='JavaScript'>\nfunction searchCategoryName() {\n    var g = document.search_category;\n    var f = document.get_search_name;\n    if (!isBlank(f.search_name))\n    {\n        g.search_name.value = f.search_name.value;\n        g.submit();\n        return true;\n    }\n    else\n    {\n        //alert(CATEGORY_INFO_MUST_ENTER_SEARCH_NAME_JS);\n        //i18n_begin\n        alert(SELECT_MKT_CATEGORY.MUST_ENTER_SEARCH_NAME_JS);\n        //i18n_end\n        \n        return false;\n    }\n}\n\n</script>\n\n</body>\n");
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
                catch(Throwable e)
                {
                    // On any failure in the page body, the default output is a script that sends
                    // the top window to the static error page.
                    String displayString = new StringBuffer()
                            .append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
                            .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                            .append("\"\n")
                            .append("</script>\n")
                            .toString();
                    try
                    {
                        // Only failures that are not AustinException are logged here.
                        if (!(e instanceof common.error.AustinException))
                        {
                            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                        }
                        // When the exception_visible setting is "true" and the context is Austin,
                        // the stack trace is printed and shown with UtilBean.showError instead of
                        // the redirect.
                        if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                        {
                            // show the stack trace instead of the error page
                            CharArrayWriter writer = new CharArrayWriter(1000);
                            PrintWriter p = new PrintWriter(writer);
                            e.printStackTrace(p);
                            displayString = UtilBean.showError(ctx, writer.toString());

                            p.close();
                        }
                    }
                    catch (Throwable t)
                    {
                    }
                    finally
                    {
                        // The inner catch swallows any failure from logging or formatting, so this
                        // line still writes either the redirect or the stack trace.
                        out.println( displayString );
                    }
                }
                finally
                {
                    try
                    {
                        // The first cleanUp runs before the short transaction that stores the
                        // performance dump. The timing entry is closed before the dump so it is
                        // included. A failure rolls that transaction back, and the second cleanUp
                        // runs either way.
                        ctx.getDBContext().cleanUp();

                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    }
                    catch(Throwable t)
                    {
                        ctx.getDBContext().rollback();
                        t.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                    }
                    finally
                    {
                        ctx.getDBContext().cleanUp();
                    }
                    // Ends the thread registration made by registerJSP at the start of the page
                    // body; it runs after every outcome of that body.
                    FuzaoThread.unregisterThread();
                }

                // A forward queued on the GUI context during rendering runs only after cleanup.
                // Its parameters become a query string; for a map of a=1 and b=2 that is
                // "?a=1&b=2" or "?b=2&a=1", depending on HashMap order.
                if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
                {

                    StringBuffer paramValueString = new StringBuffer("");
                    HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
                    if( null == paramMap || paramMap.size()<=0 )
                    {
                        // do nothing
                    }
                    else
                    {
                        int count = 0;
                        Iterator  iter = paramMap.entrySet().iterator();
                        while (iter.hasNext()){
                            Map.Entry entry = (Map.Entry)iter.next();
                            String key = (String)entry.getKey();
                            String val = (String)entry.getValue();
                            if( count == 0)
                            {
                                paramValueString.append("?"+key+"="+val+"");
                            }
                            else
                            {
                                paramValueString.append("&"+key+"="+val+"");
                            }
                            count++;
                        }
                    }
                    // The query string's UTF-8 bytes are read back as ISO8859-1, one character per
                    // byte. For example, "é" becomes the two characters "Ã©".
                    paramValueString = new StringBuffer(ctx.getGUIContext().getJSPForwardURL() + new String(paramValueString.toString().getBytes("UTF-8"),"ISO8859-1"));
                    // The forward URL is cleared before forwarding so the next request on this
                    // context does not forward again.
                    ctx.getGUIContext().setJSPForwardURL(null);
                    out.clear();
                    pageContext.forward(paramValueString + "");

                    // stop processing this page after forwarding
                    return;
                }
            }

            out.write("\n");
            out.write("\n");
            out.write("\n</html>\n\n");
        }
        catch (Throwable t) {
            // Any failure outside the page body discards buffered output and hands the exception
            // to the container's page-exception handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        }
        finally {
            // Releases any tags left on the stack and returns the page context to the factory,
            // whatever the outcome.
            while (!tagStack.empty()) {
                ((Tag) tagStack.pop()).release();
            }
            if (__jspFactory != null) __jspFactory.releasePageContext(pageContext);
        }
    }
}
