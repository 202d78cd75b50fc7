/*
 * Serves an HTML page listing the entries that may inherit data for one node, starting from either
 * an item in a catalog or a category in a category tree. The request gives node_id, entry_id,
 * container_id and entry_type; _jspService first makes sure a session-scoped AustinContext exists
 * and the user is logged in, then checks page access, writes the page head and scripts, looks up
 * the item or category, and fills one or two TableBean tables with links. Each link calls
 * client-side openParentItem or openParentCategory, which fill hidden forms and post them to the
 * "rightframe" window. Once rendering has started, a finally block closes the perf log and
 * database context. After that, any forward URL left on the GUI context is followed.
 */
package utils;

import com.ibm.ccd.content.common.InheritingEntries;
import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.AbstractEntry;
import com.ibm.ccd.element.interfaces.INamed;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

public class show_inherit_entries extends HttpJspBase {

    /**
     * Static flag for the one-time call to _jspx_init, set by the double-checked lock at the top
     * of _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body, so the one-time init step in _jspService only sets the flag.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Page identifier passed to every ResourceList-keyed lookup below: page URL and id for the
     * access check, title, TableBean construction and the AustinPerformance timing entry.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SHOW_INHERITANCE_ENTRIES;

    /**
     * String.valueOf turns null into the text "null"; each of the five markup-significant
     * characters becomes an entity, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Used on
     * catalog names, primary keys and category names placed inside link markup.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        // Capacity starts at the input length; the buffer grows when entities make the result
        // longer.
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
     * Runs in a fixed order: one-time init, page context and session bean setup, login check
     * (forwarding away if invalid), access check, head and script output, data lookup and tables,
     * timing footer, database and perf cleanup, then any pending forward. An outer catch hands
     * anything thrown to the page context's error handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        java.util.Stack _jspx_push_body_count = new java.util.Stack();
        try {
            // Double-checked so the lock is taken only until the flag is set; the second test
            // stops two threads that both saw false from running init twice.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // A later setContentType call replaces this value with one built from
            // Const.CHARSET_VALUE.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are: no error page URL, session required, an 8192-character buffer and
            // autoflush. Buffering is what lets out.clear() discard already-written text before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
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
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // The three headers together keep browsers and proxies from reusing a cached copy of
            // this page.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            // Locking on the session makes check-then-create atomic, so concurrent requests from
            // one session end up sharing a single AustinContext instead of each storing its own.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException e) {
                        // This checked exception is not caught inside the method body; it reaches
                        // the outer catch and goes to handlePageException.
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            FuzaoRequest fRequest = new FuzaoRequest(request);
            // The context is re-initialized from the request only when a trigo_login parameter is
            // present; otherwise the existing session context is used as is.
            String loginAttempt = StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
            if(null != loginAttempt)
                ctx.initializeContextFromRequest(fRequest);
            // An invalid security context sends the user to the login page. The original URL with
            // its query string is kept as the forward target only for the secure-invoker page or a
            // login attempt; otherwise the target is set to null.
            if(ctx.getSecurityContext().isValid() == false)
            {
                String forwardTo = null;
                if(  subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != loginAttempt )
                    forwardTo = fRequest.getRequestURI() + "?" + fRequest.getQueryString();
                ctx.getGUIContext().setJSPForwardURL(forwardTo);
                out.write("\n");
                // Discards the buffered newlines so the forward can proceed; the return skips the
                // rendering try block and its cleanup, leaving only the outer finally to release
                // the page context.
                out.clear();
                pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
                return;
            }
            try
            {
                // Paired with FuzaoThread.unregisterThread in the finally block below.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );
                boolean fatalErrorPage = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                        subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
                // Access is denied when the security context lacks the "<pageId>__view" object
                // action, unless this page is one of the excluded pages listed.
                boolean bAccessDeniedError = (!fatalErrorPage &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !fatalErrorPage && !ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view" )) &&
                        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

                boolean bAustinOnlyError = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

                // indexOf == 0 means the page id starts with "HELP_"; such pages never mark the
                // context invalid, even when denied.
                if( ( bAccessDeniedError || bAustinOnlyError ) && ctx.getPageId(subMenu).indexOf("HELP_") != 0 )
                    ctx.setValid(false);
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
                // When GB18030_enabled is "on", this style attribute is injected into the popup
                // cell markup written by the show() script below; otherwise an empty string is
                // printed.
                String fontStyle = "";
                if (Configuration.getValue( "GB18030_enabled", "off" ).equals( "on" ))
                    fontStyle += "style=\"font-family:宋体-18030\"";
                out.write("\n\n");
                out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n");
                // show(obj) displays the selected option's text in a popup: it first shows it
                // off-screen at size 0 to read scrollWidth, hides it, then shows it at the event
                // offset with that width.
                out.write("\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
                out.print(fontStyle);
                out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");
                // Stopped in the footer script; the difference is printed as server time and
                // passed to AustinPerformance.update.
                AustinTimer timer = new AustinTimer();

                // The value is split on underscores into language, country and variant: "fr_CA"
                // gives Locale("fr","CA",""), "de" gives Locale("de","",""). Missing parts stay
                // empty, and tokens past the third are ignored.
                if(null != fRequest.getParameter("language"))
                {
                    String tmp = fRequest.getParameter("language");
                    String language = "", country = "", variant = "";
                    StringTokenizer st = new StringTokenizer(tmp, "_");
                    if(st.hasMoreTokens())
                    {
                        language = st.nextToken();
                        if(st.hasMoreTokens())
                        {
                            country = st.nextToken();
                            if(st.hasMoreTokens())
                                variant = st.nextToken();
                        }
                    }
                    ctx.getLocaleContext().setLocale( new Locale(language, country, variant) );
                }

                out.write("\n\n<html ");
                // Right-to-left locales get dir="RTL" on the html element so the whole page
                // mirrors.
                if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
                    out.write(" dir=\"RTL\" ");
                out.write(">\n");
                out.write("<head>\n");
                out.write("<title>");
                out.print(Tools.displayTitle(ctx,subMenu));
                out.write("</title>\n");
                out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n");
                out.print( UtilBean.getHeadFont() );
                out.write("\n");
                out.write("<script src=\"/js/tools.js\"></script>\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");
                out.write("</head>\n");
                out.write("<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n");

                out.write("<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
                out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
                out.write("\n");
                out.write("\n\n<script language=\"JavaScript\" src=\"/js/rightpane.jsp\"></script>\n<script language='JavaScript'>\n\nfunction close_win()\n{\n    close();\n}\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n</script>\n\n\n");

                // Each id defaults to -1 when absent; entry_type defaults to "itm", which selects
                // the item branch.
                int nodeId      = StringUtils.checkInt( fRequest.getParameter("node_id"), -1);
                int entryId     = StringUtils.checkInt( fRequest.getParameter("entry_id"), -1);
                int containerId = StringUtils.checkInt( fRequest.getParameter("container_id"), -1);
                String entryType = StringUtils.checkString( fRequest.getParameter("entry_type"), "itm");
                ctx.getCompanyId();
                // Fixed version id used for the category tree lookup and written into every
                // openParentItem and openParentCategory link.
                int versionId = 999999999;

                ArrayList entries  = new ArrayList();
                String       paragraphTitle = "";
                TableBean    tbCat  = null;

                // Printing the message does not stop the page; the lookups below still run with
                // the -1 values, and any exception they raise is caught, leaving the title empty
                // and the item table with no rows.
                if (containerId == -1 || entryId == -1 || nodeId == -1)
                    out.println( ctx.getMessage(ResourceList.CATALOG_ERROR_GETTING_DATA).toString() );

                // Item branch: container_id is read as the catalog id and entry_id as the item id.
                // Only the item inheritance list is filled; tbCat stays null, so only one table is
                // shown.
                if ("itm".equals(entryType))
                    try {
                        int catalogId         = containerId;
                        int itemId            = entryId;
                        ICatalog  catalog     = ctx.getCatalogMgr().getCatalogById(catalogId);
                        Item    item          = (Item) catalog.getItemById(itemId);
                        // Returns an ArrayList whose elements are cast to InheritingEntries when
                        // the item table is built.
                        entries               = InheritingEntries.getItemsInheritingDataForNode(ctx, item, nodeId);
                        String primaryKey     = ((AbstractEntry) item).getPrimaryKey();

                        // The catalog name and primary key are escaped; the ids are ints, so they
                        // can go into the onclick script unescaped.
                        paragraphTitle        = "<a href='' onclick='openParentItem(\""+versionId+"\", \"" + catalogId + "\", \"" + itemId + "\"); return false;'>" +
                                "<font color='#ffffff'><b> " + escapeHtml(((INamed)catalog).getName()) + " </b>  [ " + escapeHtml(primaryKey) + " ]" + "</font></a>";
                    } catch (Exception e) {}
                else {
                    // Category branch: container_id is the catalog id used with versionId to load
                    // the category tree, and entry_id is the category id inside it.
                    try {
                        int catalogId     = containerId;
                        int categoryId    = entryId;
                        ICategoryTree ct  = ctx.getCatalogMgr().getCategoryTreeByIdVersion(catalogId, versionId);
                        ICategory category = ct.getCategory(categoryId);
                        entries            = InheritingEntries.getItemsInheritingDataForNode(ctx, category, nodeId);

                        String name         = category.getPrettyName();
                        paragraphTitle       = "<a href='' onclick='openParentCategory(\""+versionId+"\", \"" + catalogId + "\", \"" + categoryId + "\"); return false;'>" +
                                "<font color='#ffffff'>" + escapeHtml(name) + "</font>" +
                                "</a>";
                        // The result is cast to int[][]; column 0 of each row is read as the id of
                        // a category that inherits data, resolved in the same tree ct.
                        Object obj             = InheritingEntries.getCategoriesInheritingDataForNode(ctx, category, nodeId);
                        int[][] attributeIds = (int[][])obj;
                        // One-element array used first as the single column header and then
                        // refilled with each row's link before addRow.
                        String[] attribute      = { ctx.getMessage(ResourceList.CATEGORY_INFO_CAT_INHERIT_DATA).toString() };
                        tbCat                  = new TableBean(fRequest, ctx, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_CATEGORY).toString(), attribute.length, attribute, null, "");
                        // Shown in place of rows when no category inherits this attribute.
                        tbCat.setMsgIfEmpty(ctx.getMessage(ResourceList.CATEGORY_INFO_NO_CATEGORY_INHERITS_THIS_ATTRB).toString());

                        for (int i = 0; i < attributeIds.length; i++)
                        {
                            int catId         = attributeIds[i][0];
                            ICategory inheritingCategory = ct.getCategory(catId);
                            attribute[0] = "<a href='' onclick='openParentCategory(\""+versionId+"\", \"" + catalogId + "\", \"" + catId + "\"); return false;'>" + escapeHtml(inheritingCategory.getPrettyName()) + "</a> <br>";
                            tbCat.addRow(attribute);
                        }
                    } catch (Exception e) {}
                }

                // paragraphTitle is empty if the lookup above threw before assigning it.
                out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, paragraphTitle, -1) );
                out.println("<br>");

                // Non-null only when the category branch got as far as creating the table.
                if (tbCat != null) {
                    out.println( tbCat.displayTable() );
                    out.println("<br>");
                }

                // print data in table
                String[] header = { " Items " };
                // header is the column title here, then its one slot is overwritten with each
                // row's link, as with attribute above.
                TableBean tbItm = new TableBean(fRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_ITEMS_MAY_INHERIT_DATA_FOR_ATTRB).toString(), header.length, header, null, "");
                tbItm.setMsgIfEmpty(ctx.getMessage(ResourceList.CATEGORY_INFO_NO_ITEMS_APPEAR_IN_INHERITANCE_PATHS_FOR_THIS_ATTRB).toString());
                // Each entry supplies item id, catalog id and primary key; the catalog name is
                // fetched by id for every row.
                for (int i = 0; i < entries.size(); i++)
                {
                    InheritingEntries inheriting = (InheritingEntries)entries.get(i);
                    int itemId            = inheriting.getItemId();
                    int catalogId         = inheriting.getCatalogId();
                    String primaryKey     = inheriting.getPrimaryKey();
                    String catalogName    = ctx.getCatalogMgr().getCatalogNameById(catalogId);
                    header[0] = "<a href='' onclick='openParentItem(\""+versionId+"\", \"" + catalogId + "\", \"" + itemId + "\"); return false;'>" + "<b>" + escapeHtml(catalogName) +" </b> [  " + escapeHtml(primaryKey) + "  ] " + "</a>";
                    tbItm.addRow(header);
                }
                out.println( tbItm.displayTable() );
                out.println("<br>");
                out.println( ctx.getGUIContext().getLook().endParagraph() );
                out.write("\n");
                // The loading messages are printed into single-quoted JavaScript strings. Each
                // function runs inside openInRightPane: it fills the matching hidden form and
                // submits it.
                out.write("\n<script language='JavaScript'>\n\n    function openParentItem(v, ctg, itm)\n    {\n        var msg = '");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_TRIGO_LOADING).toString());
                out.write("';\n        openInRightPane(function () {\n            var f = document.goto_item_form;\n            f.version_id.value = v;\n            f.catalog_id.value = ctg;\n            f.item_id.value = itm;\n            f.submit();\n            return false;\n        }, msg);\n    }\n\n    function openParentCategory(v, ctr, cat)\n    {\n        var msg = '");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_TRIGO_LOADING_CATEGORY).toString());
                // openParentCategory renames the opener window to "rightframe" so the category
                // form, which targets that name, loads into the opener.
                out.write("';\n        openInRightPane(function () {\n            opener.name=\"rightframe\";\n            var f = document.goto_category_form;\n            f.version_id.value = v;\n            f.ctr_id.value = ctr;\n            f.category_id.value = cat;\n            f.submit();\n            return false;\n        }, msg);\n    }\n\n</script>\n\n<form method=post target='rightframe' rightframe name=goto_item_form action='");
                out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY));
                // The item form posts doit=modify_item_in_data_entry to the item data entry page;
                // its ctr_id field is not set by openParentItem.
                out.write("' onsubmit='return true'>\n<input type=hidden name=catalog_id value=\"\">\n<input type=hidden name=ctr_id value=\"\">\n<input type=hidden name=item_id value=\"\">\n<input type=hidden name=version_id value=\"\">\n<input type=hidden name=doit value=\"modify_item_in_data_entry\">\n</form>\n\n<form method=post target='rightframe' name=goto_category_form action='");
                out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY));
                // The category form posts doit=view_category with ctr_id, category_id and
                // version_id.
                out.write("' onsubmit='return true'>\n<input type=hidden name=ctr_id value=\"\">\n<input type=hidden name=category_id value=\"\">\n<input type=hidden name=version_id value=\"\">\n<input type=hidden name=doit value=\"view_category\">\n</form>\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                // Client time is the gap between initialTime, set in the head script, and this
                // script running.
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
                // A timing failure is only printed to stderr, so the closing body and html tags
                // are still written.
                try {
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu,  timer.getDiff());
                } catch (Throwable t) { t.printStackTrace();}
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
            }
            catch(Throwable t)
            {
                // Default error output: a script that sends the top window to the static error
                // page.
                String errorLine = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                        + "</script>\n";
                try
                {
                    // Only exceptions other than AustinException are logged here.
                    if(t instanceof AustinException == false)
                        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                    // When exception_visible is "true" and ctx.isAustin() holds, the full stack
                    // trace is rendered through UtilBean.showError instead of the redirect script.
                    if("true".equals( Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                    {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        t.printStackTrace(pw);
                        errorLine = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                }
                catch(Throwable ttt)
                {}
                finally
                    { out.println(errorLine); }
            }
            finally
            {
                try
                {
                    // Order matters: the perf log is ended, then useTransaction is called before
                    // dump and commit, so dump's database work commits with it or rolls back if
                    // any step throws.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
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
                    // Runs after both commit and rollback paths, so the database context is
                    // cleaned up whatever happened above.
                    ctx.getDBContext().cleanUp();
                }
                // Clears the registration made by FuzaoThread.registerJSP at the start of
                // rendering.
                FuzaoThread.unregisterThread();
            }
            // A forward URL set on the GUI context during rendering is followed here, after
            // cleanup and commit.
            if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer paramLine = new StringBuffer("");

                // Builds a query string from the forward params: {a=1, b=2} gives "?a=1&b=2", in
                // HashMap iteration order. Names and values are appended without URL encoding.
                HashMap params = ctx.getGUIContext().getJSPForwardParams();
                if(null != params && params.size() > 0)
                {
                    int i = 0;
                    Set set = params.entrySet();
                    Iterator iter = set.iterator();
                    while(iter.hasNext()) {
                        Map.Entry m = (Map.Entry)iter.next();
                        String name = (String)m.getKey();
                        String value = (String)m.getValue();

                        if(i == 0)
                            paramLine.append( "?" + name + "=" + value + "");
                        else
                            paramLine.append( "&" + name + "=" + value + "");
                        i++;
                    }
                }

                // The query string's UTF-8 bytes are reread as ISO8859-1 characters, one character
                // per byte: "é" (bytes C3 A9) becomes "Ã©", while ASCII text is unchanged.
                String forwardLine = ctx.getGUIContext().getJSPForwardURL() + new String(paramLine.toString().getBytes("UTF-8"), "ISO8859-1");
                // Cleared so a later request on the same session does not forward again.
                ctx.getGUIContext().setJSPForwardURL(null); //reset value
                out.clear();
                pageContext.forward(forwardLine);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Drops partial output before the page context renders its error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while( !_jspx_push_body_count.empty() ) ((Tag)_jspx_push_body_count.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
