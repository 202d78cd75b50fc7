/*
 * Renders an HTML page that compares an entry of a collaboration area with its source, or shows
 * the data recorded for one history event, followed by that entry's workflow step history.
 * _jspService does all the work: it gets the session-scoped AustinContext, sends invalid sessions
 * to login, checks page access, writes the shared header, breadcrumb and session-timeout script,
 * then builds the main table, the history table and the buttons. getCategoriesTable formats the
 * category paths for the last comparison row, and hasDifferences decides for each history row
 * whether an event button is offered. Cleanup always ends the perf log, commits or rolls back the
 * DB context and unregisters the thread, and a pending forward set on the GUI context is followed
 * last.
 */
package alretec;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.common.EntryNode;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.workflow.common.ColAreaHistory;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenWflCehCollEntryHistory;
import common.interpreter.util.ScriptUtils;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ArraySet;
import common.util.AustinNode;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.util.XMLUtils;
import common.util.common.Attributes;
import common.util.interfaces.IAttributes;
import common.view.HTMLWidget;
import common.web.webactions.gen.ColAreaHistoryEventWA;
import common.web.webactions.gen.ViewColAreaItemDiffsWA;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
import org.w3c.dom.Document;

/**
 * Page servlet whose per-request work all happens in _jspService; the only state kept between
 * requests is the static init flag and the static page id.
 */
public class col_area_item_differences extends HttpJspBase {

    public col_area_item_differences() {
    }

    /**
     * Guards the one-time call to _jspx_init at the start of _jspService; being static, it is
     * shared by every instance of this page class.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has no body; the double-checked block in _jspService calls it at most once.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Page id used throughout the request: for the page URL, title, menu, access check, perf log
     * section names, activity logging, table beans and the hidden pageId field.
     */
    static int subMenu = ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES;

    /**
     * Builds a one-column HTML table with one row per full path of every category in catsList, or
     * a single "no category mappings" row when the list is null or empty. Each path arrives with a
     * delimiter character between levels. When a path has two or more segments and node is a
     * NUMBER attribute, the second segment is parsed and replaced by its locale formatting at the
     * node's precision. Every delimiter is then replaced by the category path delimiter image
     * before the path is wrapped in its own small table.
     */
    private String getCategoriesTable(AustinContext ctx, HttpServletRequest request, ArrayList catsList, INode node)
            throws AustinException {

        TableBean catsTable = new TableBean(request, ctx, subMenu, "", 3, null, null, "");
        StringBuffer row = new StringBuffer();
        // The table type is set before any row is added, so every row below is rendered with it.
        catsTable.setType(1);
        if (catsList != null && catsList.size() > 0) {
            for (int i = 0; i < catsList.size(); i++) {
                ICategory iCat = (ICategory) catsList.get(i);
                // A category reachable along several paths yields several entries here, and so
                // several rows; the delimiter passed in is the one split on and then replaced
                // below.
                ArrayList temp = iCat.getFullPaths("\uf8ff", true);
                for (int j = 0; j < temp.size(); j++) {
                    // Escaping happens before the split, so the second segment is taken from the
                    // escaped text and its replacement matches text in the escaped string.
                    String result = StringUtils.escapeForHTML((String) (temp.get(j)));
                    List al = StringUtils.split(result, "\uf8ff");
                    // Only the second segment is treated as a possible number; a single-segment
                    // path goes straight to the delimiter replacement.
                    if (al.size() > 1) {
                        String attrib = (String) al.get(1);
                        // The number check uses the node passed in by the caller, which is the
                        // primary key node of the item's catalog spec, not the category's own
                        // attributes.
                        if (attrib != null && node.getAttrType() == BasicTypeEnum.NUMBER_ENUM) {
                            int prec = node.getPrecision();
                            try {
                                // The formatted text replaces the segment inside the escaped path
                                // string, using the node's precision as the number of decimals
                                // passed to the locale context.
                                double d = Double.parseDouble(attrib);
                                result =
                                        StringUtils.replaceString(result, attrib, ctx.getLocaleContext()
                                                .getFormatedValue(d, prec));
                            } catch (NumberFormatException ex) {
                                // A segment that does not parse as a number is left unchanged; the
                                // exception is only printed and the row is still added.
                                ex.printStackTrace();
                            }
                        }
                    }

                    // The delimiter is swapped for the delimiter image only after the number step,
                    // so the split above still sees the raw delimiter character.
                    result =
                            StringUtils.replaceString(result, "\uf8ff",
                                    ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER)
                                            .toString(-1, -1, "absmiddle"));
                    // row is reused for every path; resetting its length keeps the previous path's
                    // markup out of the next row.
                    row.setLength(0);
                    row.append("<table cellspacing=1><tr><td>");
                    row.append(result);
                    row.append("</td></tr></table>");
                    catsTable.addRow(new String[] {row.toString()});
                }
            }
        } else {
            // A null or empty list produces one message row instead of an empty table.
            catsTable.addRow(new String[] {ctx.getMessage(ResourceList.WORKFLOW_INFO_NO_CATEGORY_MAPPINGS_FOUND)
                    .toString()});
        }
        return catsTable.displayTable();
    }

    /**
     * Reports whether a history event's attribute map holds anything to show. Each map value is a
     * list of strings; a null list is skipped. For the ENTRY_DIFFERENCES key a value counts only
     * when its XML yields a non-null array of Node elements; for any other key any non-null value
     * counts, even an empty string. Any exception, such as unparsable XML, is printed and the
     * method returns false, so that history row gets "-" instead of a button.
     */
    private boolean hasDifferences(Map hmAttribs) {

        try {
            Set set = hmAttribs.entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                String key = (String) e.getKey();
                ArrayList val = (ArrayList) e.getValue();
                for (int i = 0; val != null && i < val.size(); i++) {
                    String value = (String) val.get(i);

                    // ENTRY_DIFFERENCES values hold an XML document of Node elements; _jspService
                    // reads the same layout with Path, OldValue and NewValue to fill its
                    // differences table.
                    if ("ENTRY_DIFFERENCES".equals(key)) {
                        Document d = XMLUtils.read(new StringReader(value), false);

                        // create an austin Node graph
                        AustinNode austinNodeResult = new AustinNode(d);
                        // Looks up the Node children of the parsed document through the AustinNode
                        // wrapper.
                        AustinNode[] cs = austinNodeResult.getNodes("Node", false);

                        // Only a non-null result returns true; on null the loop continues with the
                        // next value and key instead of returning false at once.
                        if (null != cs) {
                            return true;
                        }
                    } else {
                        // Returns at the first non-null value of a plain key, so the rest of the
                        // map is not inspected.
                        if (null != key && null != value) {
                            return true;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Exceptions are only printed; the false result below is then returned even if an
            // earlier entry had data that had not yet been reached.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Handles each request in one pass: page setup, login check, access check, header output, body
     * output, cleanup and an optional forward. The inner try around the page writes a redirect
     * script to the static error page on failure, and its finally always handles the DB context
     * and perf log. The outer catch clears buffered output and passes any remaining Throwable to
     * the page context, and the outer finally releases the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        PageContext _jspx_page_context = null;
        JspFactory _jspxFactory = null;
        Stack _jspx_tagPool_jsp_include_page_nobody = new Stack();
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        try {
            // Double-checked initialisation: the flag is tested again under the lock, so two
            // concurrent first requests do not both call _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            // The default factory supplies the page context and later takes it back in the outer
            // finally.
            _jspxFactory = JspFactory.getDefaultFactory();
            // First content type; it is replaced further down by one that uses
            // Const.CHARSET_VALUE.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with an empty error page URL, a session, an 8192-char buffer and
            // auto-flush; because output is buffered, out.clear() before a forward can discard
            // what was written so far.
            _jspx_page_context =
                    _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            _jspx_page_context.getServletContext();
            _jspx_page_context.getServletConfig();
            // The session is needed both for the synchronized block and as the scope of the stored
            // context bean.
            HttpSession session = _jspx_page_context.getSession();
            out = _jspx_page_context.getOut();
            _jspx_out = out;
            out
                    .write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
            // No-cache headers, so each view of the page reloads the current entry and its history
            // rather than showing a cached copy.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Overrides the earlier ISO-8859-1 content type with the configured charset, the same
            // one written into the meta tag in the head.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            // Locking the session makes lookup-and-create of the context atomic, so parallel
            // requests of one session end up sharing a single AustinContext.
            synchronized (session) {
                ctx =
                        (AustinContext) _jspx_page_context.getAttribute("ctx",
                                PageContext.SESSION_SCOPE);
                // A missing context means the first page of this session; a new one is created and
                // stored.
                if (ctx == null) {
                    try {
                        // Beans.instantiate creates the context with this class's loader; a
                        // missing class turns into an InstantiationException and any other failure
                        // into a ServletException, both of which reach the outer catch.
                        ctx =
                                (AustinContext) Beans.instantiate(this.getClass()
                                        .getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(
                                " Cannot create bean of class common.context.AustinContext", exc);
                    }
                    // Stored in session scope, so later requests of the same session find and
                    // reuse this context.
                    _jspx_page_context.setAttribute("ctx", ctx,
                            PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // Wraps the request; every parameter below is read through this wrapper.
            FuzaoRequest fuzaoReq = new FuzaoRequest(request);
            // When trigo_login is present, the context re-initialises itself from this request
            // before the validity check, so a login carried in the URL takes effect on this
            // request.
            String trigo_login_check = StringUtils.checkString(fuzaoReq.getParameter("trigo_login"), null);
            if (null != trigo_login_check) {
                ctx.initializeContextFromRequest(fuzaoReq);
            }
            // An invalid security context sends the user to the login page. The forward target is
            // this URI plus query string only when trigo_login was given or the page is the secure
            // invoker, so login can come back here; otherwise the stored target is set to null.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                String forwardURI =
                        subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
                                || null != trigo_login_check ? (fuzaoReq.getRequestURI() + "?" + fuzaoReq
                                .getQueryString()) : null;
                ctx.getGUIContext().setJSPForwardURL(forwardURI);
                out.write("\n");
                if (true) {
                    // Clearing the buffer drops the header text written so far, so only the login
                    // page's output is sent; the return skips the rest of the page, including the
                    // cleanup blocks.
                    out.clear();
                    _jspx_page_context.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                    return;
                }
            }

            try {

                // Registers this thread under the page URL; unregisterThread in the finally below
                // is its counterpart.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                // The perf log is reset for each request, then a "Page::" section starts that the
                // finally block ends just before the log is dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // no_access is true only when the user lacks the "<pageId>__view" action and the
                // page is none of the exempt pages; because every term is ANDed, being any exempt
                // page makes it false.
                boolean no_access =
                        ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                                && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                                        ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                                && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                                && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                                && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                                && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

                // True when the page is flagged as Austin-only and the current user is not an
                // Austin user.
                boolean austin_perm =
                        (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

                // Either failure marks the context invalid unless the page id starts with "HELP_";
                // the body then shows a privilege warning and sets the context valid again.
                if ((no_access || austin_perm) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
                // Marks this page as the current sub menu before the menu and breadcrumb are read
                // from the context.
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Captured here for activity logging, where Austin users are logged under this
                // company id.
                int usercompid = ctx.getCompanyId();
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out
                        .write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out.write('\n');
                out
                        .write("\n\n<!-- i18n_begin by devA, 2004-07-19 -->\n");
                out
                        .write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devA, 2004-07-19 -->\n\n");
                out.write('\n');
                out.write('\n');

                // When GB18030 support is configured "on", the popup cell below gets an inline
                // font-family style; otherwise localeFlag stays empty and nothing is printed.
                String localeFlag = "";
                if (Configuration.getValue("GB18030_enabled", "off").equals("on")) {
                    localeFlag = "style=\"font-family:宋体-18030\"";
                }
                out
                        .write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                // show() displays a popup with the text of a select's chosen option; it first
                // shows the popup at zero size to measure its scrollWidth, then shows it again at
                // that width.
                out
                        .write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devB, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                out.print(localeFlag);
                out
                        .write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Server-side timer for this page; it is stopped after the body, printed into
                // sPerformance and reported to AustinPerformance.
                AustinTimer timer = new AustinTimer();
                // optional locale override passed as a request parameter
                if (null != fuzaoReq.getParameter("locale")) {
                    // The locale parameter is split on "_" into language, country and variant;
                    // missing parts stay empty and a fourth token is ignored. Example: "fr_CA"
                    // gives language "fr", country "CA" and variant "".
                    String quick_locale = fuzaoReq.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer st = new StringTokenizer(quick_locale, "_");
                    if (st.hasMoreTokens()) {
                        language = st.nextToken();
                        if (st.hasMoreTokens()) {
                            country = st.nextToken();
                            if (st.hasMoreTokens()) {
                                variant = st.nextToken();
                            }
                        }
                    }

                    Locale locale = new Locale(language, country, variant);
                    // Set before any localised text of the page is produced, so the title,
                    // messages and tables below use the requested locale.
                    ctx.getLocaleContext().setLocale(locale);
                }

                // Bit 0 of the user's log flag enables activity logging: one row per page view
                // with user, company, page id and the current time. Example: a flag of 3 has bit 0
                // set and logs; a flag of 2 does not.
                int logflag = ((IUserData) ctx.getSecurityContext()).getLogFlag();
                if ((1 & logflag) == 1) {
                    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    // Austin users are logged under the context's company id, other users under
                    // the company from their own security data.
                    int usercompId =
                            ctx.isAustin() ? usercompid
                                    : ((IUserData) ctx.getSecurityContext()).getCompanyId();
                    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, usercompId,
                            subMenu, new Date()));
                }
                // Records this page as the current page of the local context before the header is
                // built.
                ctx.getLocalContext().setPage(subMenu);
                // Header section of the perf log; it ends after the hidden page fields, just
                // before the body section begins.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                // display_look, when given, rebuilds the GUI look before its style sheet, scroller
                // and bottom row are written.
                if (null != fuzaoReq.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(fuzaoReq.getParameter("display_look"));
                }
                out.write("\n\n<html ");
                // Bidi-region locales get dir="RTL" on the html element, so the whole page lays
                // out right to left.
                if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
                    out.write(" dir=\"RTL\" ");
                }
                // The title comes from the page id, so it follows subMenu.
                out.write(">\n<head>\n<title>");
                out.print(Tools.displayTitle(ctx, subMenu));
                out
                        .write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(Const.CHARSET_VALUE);
                out.write("\">\n\n");
                out.print(UtilBean.getHeadFont());
                out.write("\n<script src=\"/js/tools.js\"></script>\n\n");

                out
                        .write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

                out.write("\n\n");
                // Style sheet of the current look, possibly just rebuilt from display_look above.
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(UtilBean.getAppFont(ctx));
                out.write("\n\n");

                // Session length in seconds, with 1800 passed to checkInt as the default. Example:
                // 1800 gives a 300-second warning, so the scripts check at (1800 - 300) * 1000 =
                // 1500000 ms and the message shows 300 / 60 = 5 minutes.
                int inactiveInterval =
                        StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // warn the user a sixth of the inactive interval before the session expires
                int numberOfSecondsBeforeTimeOutToWarnTheUser = inactiveInterval / 6;
                // Both reset functions compare the time since the last post with the same
                // threshold in milliseconds. Below it they re-arm themselves for the remaining
                // time; at or above it they ask the user to confirm and, if confirmed, submit a
                // form to /blank.jsp so the server session stays alive, then re-arm for a full
                // threshold.
                out
                        .write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                // The same threshold in milliseconds is printed into every timer and comparison
                // below, so all of them change together with max_inactive_interval.
                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                out
                        .write(")\n        {\n            if (window.confirm(\"");
                // The message gets the warning time in whole minutes; integer division drops the
                // seconds. Example: a 600-second interval warns 100 seconds ahead, which shows as
                // 1 minute.
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                        new Object[] {numberOfSecondsBeforeTimeOutToWarnTheUser / 60 + ""}));
                out
                        .write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");

                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                out
                        .write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                out
                        .write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                // The non-IE4 path writes a tiny popup window holding the confirm and the reset
                // form line by line, then closes that window.
                out
                        .write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                        new Object[] {numberOfSecondsBeforeTimeOutToWarnTheUser / 60 + ""}));
                out
                        .write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");

                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                out
                        .write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                // IE4 gets a hidden iframe as the target of the reset form, so the keep-alive
                // request does not replace this page; other browsers use the popup variant.
                out
                        .write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                out
                        .write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out.print((inactiveInterval - numberOfSecondsBeforeTimeOutToWarnTheUser) * 1000);
                out.write(");\n    }\n</script>\n\n");

                // Toolbar scripts and position are written before the head closes, so the toolbar
                // is in place before the body loads.
                out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                out.print(UtilBean.getToolbarPos(ctx));
                out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
                out.write("<style type=\"text/css\">\n");
                out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
                // The body disables its own scrolling; content scrolls inside contentDiv and the
                // look's scroller below.
                out.write("</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

                // top portion
                StringBuffer strHTML = new StringBuffer();
                // strFill collects the breadcrumb cells; it starts with the current page's name in
                // bold without a link.
                StringBuffer strFill = new StringBuffer();
                // Menu of this page; its parent chain drives the breadcrumb built below.
                TopMenu2 menu = ctx.getMenu(subMenu);
                IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

                // strHTML wraps the finished breadcrumb cells in a single-row table.
                strHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                strFill.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                strFill.append("<b><font color='#111111'>");
                strFill.append(menu.getMainPageName(ctx));
                strFill.append("</font></b></td>");

                // Walking up the parent chain, each level puts a link to its main page and a
                // separator image in front of the cells built so far. Example: page P under menu B
                // under root A gives A, separator, B, separator, P.
                while (menu.getParentMenu() != null) {
                    menu = menu.getParentMenu();
                    String menuName = null;
                    // The topmost menu shows its own name; inner levels show their main page name.
                    if (null == menu.getParentMenu()) {
                        menuName = menu.getName();
                    } else {
                        menuName = menu.getMainPageName(ctx);
                    }
                    // The previous cells are kept aside and appended after the new link, which is
                    // what puts the outer levels first.
                    StringBuffer strFill2 = strFill;
                    strFill = new StringBuffer();
                    strFill
                            .append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    strFill.append(ctx.getPageURL(menu.getMainPageId()));
                    strFill.append("'><b><font color='#111111'>");
                    strFill.append(menuName);
                    strFill.append("</font></b></a></td>");
                    strFill.append("<td valign='middle'>"
                            + colorScheme.getSeparatorImgTag(ctx)
                            + "</td>");
                    strFill.append(strFill2);
                }
                // The finished cells are added once the loop has reached the root.
                strHTML.append(strFill);
                strHTML.append("</tr></table>");

                out
                        .write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");

                out
                        .write("<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                // Pages flagged as addable register a link in the left frame's LastVisitedModule,
                // but only when the nested frames and that object exist.
                if (ctx.getPageAddFlag(subMenu)) {
                    // The link markup is escaped for a JS string literal before it is printed into
                    // addLink.
                    String str =
                            "<a class=popupMenu target=rightframe href=\""
                                    + ctx.getPageURL(subMenu)
                                    + "\">"
                                    + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                                    + ctx.getPageTitle(subMenu) + "</td></a>";
                    out.write("\n");
                    out.write("   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write("';\n");
                    out.write("   var trigoframe = top.frames[0];\n");
                    out.write("    if (trigoframe != null)\n");
                    out.write("    {\n");
                    out.write("        var contentframe = trigoframe.frames[0];\n");
                    out.write("        if (contentframe != null)\n");
                    out.write("        {\n");
                    out.write("           var leftfrm = contentframe.frames[0];\n");
                    out.write("           if (leftfrm != null\n");
                    out.write("               && leftfrm.LastVisitedModule != null\n");
                    out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
                    out.write("           {\n");
                    out.write("               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    out.print(StringUtils.escapeForJS(str));
                    out.write("');\n");
                    out.write("           }\n");
                    out.write("        }\n");
                    out.write("    }\n");
                }

                // The breadcrumb table is written into the parent window's path_of_active_page
                // element when the page sits in a frame whose parent has one.
                out.write("\n\nif (window.parent)\n{\n    ");
                out
                        .write("if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(strHTML.toString());
                out.write("\";\n    }\n}\n\n</script>\n\n");

                // Hidden fields with the numeric and string page ids.
                out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
                // Ends the header perf section and starts the body section, which ends after the
                // body branch.
                ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                // The body is rendered only when the context passed the access checks; otherwise a
                // privilege warning is shown instead.
                if (ctx.isValid()) {
                    out.write("\n");
                    out.write("\n");
                    out.write("<script>\n");
                    // smartrenderer exposes two localised, JS-escaped messages as SYNC_FAIL_JS and
                    // ITEM_MODIFIED_JS on the SMARTRENDERER object.
                    out.write("function smartrenderer()\n{\n");

                    out.write("  this.SYNC_FAIL_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(
                            ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                    out.write("\";\n");

                    out.write("  this.ITEM_MODIFIED_JS = \"");
                    out.print(StringUtils.escapeForJS(ctx.getMessage(
                            ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                    out.write("\";\n");

                    out.write("  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n");
                    out.write("</script>\n");

                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");

                    // doit defaults to "-1"; it is only carried in the back link's hidden fields.
                    String doit = StringUtils.checkString(fuzaoReq.getParameter("doit"), "-1");

                    // Both web actions read their values from the request: the item-diff action
                    // supplies the source and collaboration area ids and the step path, the
                    // history-event action the id of the history event.
                    ViewColAreaItemDiffsWA viewColAreaItemDiffsWA =
                            new ViewColAreaItemDiffsWA(ctx, fuzaoReq);
                    ColAreaHistoryEventWA colAreaHistoryEventWA =
                            new ColAreaHistoryEventWA(ctx, fuzaoReq);

                    // src_item_id of -1 matters for category areas, where it leaves the source
                    // entry unset.
                    int src_item_id = viewColAreaItemDiffsWA.getSrcItemId();
                    int col_area_item_id = viewColAreaItemDiffsWA.getColAreaItemId();
                    int src_catalog_id = viewColAreaItemDiffsWA.getSrcCatalogId();
                    int col_area_id = viewColAreaItemDiffsWA.getColAreaId();
                    String stepPath = viewColAreaItemDiffsWA.getStepPath();
                    int cehId = colAreaHistoryEventWA.getCehId();
                    // flag selects the mode: a non-empty step path shows one history event's
                    // recorded data; an empty or missing path shows a side-by-side comparison with
                    // the source.
                    boolean flag =
                            stepPath != null && !stepPath.equals("");
                    // hmAttribs maps each attribute name to a list of string values; it stays
                    // empty unless an event is being shown.
                    HashMap hmAttribIdAttributeValue = new HashMap();
                    HashMap hmAttribs = new HashMap();
                    String colAreaStepName = "";
                    String srcStepName = "";
                    if (flag) {
                        // The event chosen by the history-event action is loaded by its id, and
                        // its flattened data string is turned back into attributes.
                        IAttributes attributesMgr =
                                Attributes.unflatten(ColAreaHistory.getById(ctx, cehId).getData());
                        hmAttribs = attributesMgr.getAll();

                    }

                    // The back link records this page's URL and the hidden fields built below, so
                    // pages opened from here can come back with the same ids.
                    BackLink backLink = new BackLink(fuzaoReq);
                    ButtonList buttonList = new ButtonList();
                    StringBuffer strBuf = new StringBuffer(5000);
                    // doit is HTML-escaped because it comes straight from the request; the other
                    // fields are numbers.
                    strBuf.append("<input type=hidden name=doit value=\"" + StringUtils.escapeForHTML(doit) + "\">\n");
                    strBuf.append("<input type=hidden name=src_item_id value=" + src_item_id
                            + ">\n");
                    strBuf
                            .append("<input type=hidden name=col_area_item_id value="
                                    + col_area_item_id + ">\n");
                    strBuf
                            .append("<input type=hidden name=src_catalog_id value="
                                    + src_catalog_id + ">\n");
                    strBuf.append("<input type=hidden name=col_area_id value=" + col_area_id
                            + ">\n");
                    // backDiffLink is passed to both web actions' form output at the end, so their
                    // pages can link back to this view.
                    BackLink backDiffLink =
                            backLink.addNewLink(Tools.getURL(ctx, subMenu),
                                    "Col Area Item Differences", strBuf.toString());

                    // The collaboration area id selects the area whose container type decides all
                    // lookups below.
                    ICollaborationArea iCollArea =
                            ctx.getWorkflowMgr().getCollaborationAreaById(col_area_id);
                    // Catalog areas compare items looked up by id; other areas compare categories
                    // of category trees.
                    boolean isCatalogCollAr = iCollArea.isContainerTypeCatalog();
                    IEntry iColAreaItem = null;
                    IEntry iSrcItem = null;
                    String colAreaName = "";
                    String srcName = "";

                    // Both the area's catalog and the source catalog are fetched with the same
                    // fixed version argument.
                    if (isCatalogCollAr) {
                        ICatalog iColAreaCatalog =
                                ctx.getCatalogMgr().getCatalogByIdVersion(
                                        ((IUnique) iCollArea.getContainer()).getId(),
                                        999999999);

                        ICatalog iSrcCatalog =
                                ctx.getCatalogMgr().getCatalogByIdVersion(
                                        src_catalog_id, 999999999);

                        // Column header names for the two value columns; in event mode the area
                        // column names a step instead.
                        colAreaName = "Item in Col Area";
                        if (flag) {
                            colAreaName = "Item in '" + colAreaStepName + "' Step";
                            IItem iColAreaItemPrime = iColAreaCatalog.getItemById(col_area_item_id);
                            iColAreaItem = iColAreaItemPrime;

                        }
                        else {
                            IItem iColAreaItemPrime = iColAreaCatalog.getItemById(col_area_item_id);
                            iColAreaItem = iColAreaItemPrime;
                        }
                        // The source column header starts with the display name of the source
                        // catalog's version.
                        String ver = ctx.getCatalogMgr().getVersionDisplayName(iSrcCatalog, 999999999);
                        srcName = ver + " of item in src catalog";
                        if (flag) {
                            srcName = "Item in '" + srcStepName + "' Step";
                            // In event mode the source entry is looked up in the collaboration
                            // area catalog by col_area_item_id, the same id used for the area
                            // entry.
                            IItem iSrcItemPrime = iColAreaCatalog.getItemById(col_area_item_id);
                            iSrcItem = iSrcItemPrime;
                        }
                        else {
                            IItem iSrcItemPrime = iSrcCatalog.getItemById(src_item_id);
                            iSrcItem = iSrcItemPrime;
                        }
                    }
                    else {
                        // For a category-tree area the container itself is the tree, so the area
                        // side needs no lookup of its own.
                        ICategoryTree iColAreaCategoryTree =
                                (ICategoryTree) iCollArea.getContainer();
                        ICategoryTree iSrcCategoryTree =
                                ctx.getCatalogMgr().getCategoryTreeByIdVersion(
                                        src_catalog_id, 999999999);
                        // Header text for a category comparison, replaced by a step name in event
                        // mode.
                        colAreaName = "Category in Col Area";
                        if (flag) {
                            colAreaName = "category in '" + colAreaStepName + "' Step";
                            ICategory iColAreaCat =
                                    iColAreaCategoryTree.getCategory(col_area_item_id);
                            iColAreaItem = iColAreaCat;
                        }
                        else {
                            ICategory iColAreaCat =
                                    iColAreaCategoryTree.getCategory(col_area_item_id);
                            iColAreaItem = iColAreaCat;
                        }
                        String ver = ctx.getCatalogMgr().getVersionDisplayName(iSrcCategoryTree, 999999999);
                        srcName = ver + " of category in src hierarchy";
                        // With src_item_id of -1, iSrcItem stays null; every attribute row below
                        // checks for that and leaves the source cell blank.
                        if (src_item_id != -1) {
                            if (flag) {
                                srcName = "category in '" + srcStepName + "' Step";
                                ICategory iSrcCategory1 =
                                        iColAreaCategoryTree.getCategory(col_area_item_id);
                                iSrcItem = iSrcCategory1;
                            }
                            else {
                                ICategory iSrcCategory =
                                        iSrcCategoryTree.getCategory(src_item_id);
                                iSrcItem = iSrcCategory;
                            }
                        }
                    }
                    // Each element of this set is an EntryNode, which the comparison loop casts to
                    // get the attribute node and its path.
                    ArraySet alUNionAttributes = iColAreaItem.getUnionOfAttributes(iSrcItem);
                    String title = "";
                    TableBean catDiffTable = null;
                    // Event mode: a two-column Attribute/Value table of the event's recorded data,
                    // with a message when there are no rows.
                    if (flag) {
                        title = title + ctx.getMessage(ResourceList.WORKFLOW_INFO_EVENT_DETAILS)
                                .toString();
                        String eventDetailsHeaders[] =
                                { ctx.getMessage(ResourceList.GENERAL_INFO_ATTRIBUTE)
                                        .toString(),
                                        ctx.getMessage(ResourceList.TABLE_INFO_VALUE).toString()};
                        catDiffTable =
                                new TableBean(fuzaoReq, ctx, subMenu, title, eventDetailsHeaders.length,
                                        eventDetailsHeaders, null, "");
                        // Shown instead of rows when the event data is empty.
                        catDiffTable
                                .setMsgIfEmpty(ctx.getMessage(
                                        ResourceList.WORKFLOW_INFO_NO_DETAILS_FOUND).toString());

                        // Every value of every key becomes one row: ENTRY_DIFFERENCES values
                        // become a nested Path/Old Value/New Value table, any other key shows its
                        // escaped value. Example: a key with three values gives three rows.
                        Set s = hmAttribs.entrySet();
                        Iterator i1 = s.iterator();
                        while (i1.hasNext()) {
                            Map.Entry e = (Map.Entry) i1.next();
                            String key = (String) e.getKey();
                            ArrayList al = (ArrayList) e.getValue();
                            for (int j = 0; al != null && j < al.size(); j++) {
                                String value = (String) al.get(j);

                                if ("ENTRY_DIFFERENCES".equals(key)) {
                                    // This header array doubles as the row array: each Node
                                    // overwrites its three cells before addRow.
                                    String differencesHeaders[] =
                                            { ctx.getMessage(ResourceList.WORKFLOW_INFO_PATH).toString(),
                                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_OLD_VALUE)
                                                            .toString(),
                                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_NEW_VALUE)
                                                            .toString()};
                                    TableBean differencesTable = null;
                                    title =
                                            ctx.getMessage(ResourceList.CATALOG_INFO_DIFFERENCES).toString();
                                    differencesTable =
                                            new TableBean(fuzaoReq, ctx, subMenu, title,
                                                    differencesHeaders.length, differencesHeaders,
                                                    null, "");

                                    // The value is parsed as XML; an exception here leaves the
                                    // body and is handled by the page's error script.
                                    Document d = XMLUtils.read(new StringReader(value), false);

                                    // create an austin Node graph
                                    AustinNode austinNodeResult = new AustinNode(d);
                                    // Each Node element yields one row with its Path, OldValue and
                                    // NewValue, each HTML-escaped.
                                    AustinNode[] nodes =
                                            austinNodeResult.getNodes("Node", false);
                                    if (null != nodes) {
                                        for (int k = 0; k < nodes.length; k++) {
                                            String path =
                                                    nodes[k].getValue("Path");
                                            String old_value =
                                                    nodes[k].getValue("OldValue");
                                            String new_value =
                                                    nodes[k].getValue("NewValue");
                                            differencesHeaders[0] = StringUtils.escapeForHTML(path);
                                            differencesHeaders[1] = StringUtils.escapeForHTML(old_value);
                                            differencesHeaders[2] = StringUtils.escapeForHTML(new_value);

                                            differencesTable.addRow(differencesHeaders);
                                        }
                                    }

                                    // The key is escaped, but the nested table's HTML goes into
                                    // the value cell as is so it renders as a table.
                                    eventDetailsHeaders[0] = StringUtils.escapeForHTML(key);
                                    eventDetailsHeaders[1] = differencesTable.displayTable();
                                }
                                else {
                                    // Plain keys show key and value escaped as text.
                                    eventDetailsHeaders[0] = StringUtils.escapeForHTML(key);
                                    eventDetailsHeaders[1] = StringUtils.escapeForHTML(value);
                                }
                                // eventDetailsHeaders is reused as the row buffer for every row of
                                // the event table.
                                catDiffTable.addRow(eventDetailsHeaders);
                            }
                        }
                    }
                    else {
                        // Comparison mode: three columns for attribute name, area value and source
                        // value, with the history-not-found message when no rows are added.
                        title =
                                title
                                        + ctx
                                                .getMessage(
                                                        ResourceList.WORKFLOW_INFO_ITEM_DIFF_COLLAB_AREA_AND_SRC_CATALOG_ITEM)
                                                .toString();
                        // catDiffHeaders is reused as the row buffer; every row fills all three
                        // cells before addRow.
                        String catDiffHeaders[] = {"Attribute", colAreaName, srcName};
                        catDiffTable =
                                new TableBean(fuzaoReq, ctx, subMenu, title, catDiffHeaders.length, catDiffHeaders, null,
                                        "");
                        catDiffTable.setMsgIfEmpty(ctx
                                .getMessage(ResourceList.WORKFLOW_INFO_NO_HISTORY_FOUND)
                                .toString());

                        // One row per attribute, in the iteration order of the union set.
                        Iterator it = alUNionAttributes.iterator();
                        while (it.hasNext()) {

                            EntryNode entryNode = (EntryNode) it.next();
                            INode node = entryNode.getNode();
                            BasicTypeEnum richtyp = node.getAttrType();
                            boolean bDifferentiation = true;
                            // If a collab area grouping node appears in diff table,
                            // exclude it
                            if (richtyp == BasicTypeEnum.GROUPING_ENUM) {
                                bDifferentiation = false;

                            }
                            if (bDifferentiation == true) {
                                // Localized attributes and grouping nodes get no row.
                                if (!node.isLocalized()) {
                                    // The path addresses the attribute in both entries, so the
                                    // same path is read from each side.
                                    String path = entryNode.getPath();
                                    catDiffHeaders[0] =
                                            entryNode.getNode().getEntryNodeDisplayName(ctx);

                                    if (flag) {
                                        String nodeName = catDiffHeaders[0];
                                        if (hmAttribIdAttributeValue.containsKey(nodeName)) {
                                            String[] values =
                                                    (String[]) hmAttribIdAttributeValue.get(nodeName);
                                            catDiffHeaders[1] = "<b>" + values[0] + "</b>";
                                            catDiffHeaders[2] = "<b>" + values[1] + "</b>";
                                        }
                                        else {
                                            catDiffHeaders[1] =
                                                    ""
                                                            + iColAreaItem
                                                                    .getAttributeValueUsingPath(path);
                                            catDiffHeaders[2] = (iSrcItem == null) ? null :
                                                    ""
                                                            + iSrcItem
                                                                    .getAttributeValueUsingPath(path);
                                        }
                                    }
                                    else {
                                        // type 10 is a lookup table attribute
                                        if (((common.enum_.Enum) richtyp).num == 10) {
                                            // render the values with the lookup table's primary key node
                                            int lookupTableMgrId =
                                                    StringUtils.checkInt(node
                                                            .getAttributeValue(((common.enum_.Enum) (Object) SchemaFacetEnum.LOOKUP_TABLE_ENUM)
                                                                    .db), -1);
                                            // The lookup table id comes from the node's
                                            // lookup-table facet, -1 when it is not a number.
                                            ISpecDriven specDriven = null;
                                            try {
                                                specDriven =
                                                        ctx.getLkpMgr().getById(lookupTableMgrId,
                                                                999999999);
                                            } catch (AustinException e) {
                                                // An AustinException while loading the lookup table
                                                // is swallowed and treated like a missing table.
                                                specDriven = null;
                                            }
                                            if (specDriven != null) {
                                                // Lookup values are rendered with the type and
                                                // precision of the lookup table's primary key node
                                                // rather than those of the attribute.
                                                INode lookupNode = specDriven.getSpec().getPrimaryKeyNode();
                                                catDiffHeaders[1] =
                                                        "" + HTMLWidget.getViewWidget(ctx, lookupNode
                                                                .getAttrType(), (String) iColAreaItem
                                                                .getAttributeValueUsingPath(path), "",
                                                                DirectoriesEnum.CATALOG_DIR_ENUM,
                                                                lookupNode.getPrecision());
                                                // The source cell is null when there is no source
                                                // entry; the null handling below turns it into an
                                                // empty cell.
                                                catDiffHeaders[2] = (iSrcItem == null) ? null :
                                                        "" + HTMLWidget.getViewWidget(ctx, lookupNode
                                                                .getAttrType(), (String) iSrcItem
                                                                .getAttributeValueUsingPath(path), "",
                                                                DirectoriesEnum.CATALOG_DIR_ENUM,
                                                                lookupNode.getPrecision());
                                            }
                                        }
                                        else {
                                            // Both sides are rendered through the same widget
                                            // settings, so equal stored values give equal strings
                                            // for the comparison that follows.
                                            catDiffHeaders[1] =
                                                    "" + HTMLWidget
                                                            .getViewWidget(ctx, richtyp, (String) iColAreaItem
                                                                    .getAttributeValueUsingPath(path), "",
                                                                    DirectoriesEnum.CATALOG_DIR_ENUM,
                                                                    node.getPrecision());

                                            // As above, a missing source entry leaves the cell
                                            // null instead of rendering a widget.
                                            catDiffHeaders[2] = (iSrcItem == null) ? null :
                                                    "" + HTMLWidget.getViewWidget(ctx, richtyp, (String) iSrcItem
                                                            .getAttributeValueUsingPath(path), "",
                                                            DirectoriesEnum.CATALOG_DIR_ENUM,
                                                            node.getPrecision());
                                        }
                                    }

                                    // Bold marks a difference: both null gives two empty cells,
                                    // one null bolds the other side, two unequal strings bold
                                    // both, and equal strings stay plain. Example: "5" against "7"
                                    // becomes <b>5</b> and <b>7</b>; "5" against "5" stays as is.
                                    if (catDiffHeaders[1] == null && catDiffHeaders[2] == null) {
                                        catDiffHeaders[1] = "";
                                        catDiffHeaders[2] = "";
                                    }
                                    else if (catDiffHeaders[1] == null) {
                                        catDiffHeaders[1] = "";
                                        catDiffHeaders[2] = "<b>" + catDiffHeaders[2] + "</b>";
                                    }
                                    else if (catDiffHeaders[2] == null) {
                                        catDiffHeaders[1] = "<b>" + catDiffHeaders[1] + "</b>";
                                        catDiffHeaders[2] = "";

                                    }
                                    else if (!catDiffHeaders[1].equals(catDiffHeaders[2])) {
                                        catDiffHeaders[1] = "<b>" + catDiffHeaders[1] + "</b>";
                                        catDiffHeaders[2] = "<b>" + catDiffHeaders[2] + "</b>";
                                    }

                                    // After the null handling both cells are non-null, so the next
                                    // row never starts from a null.
                                    catDiffTable.addRow(catDiffHeaders);
                                }
                            }
                        }

                        // For catalog areas one last row compares the categories each item is
                        // mapped to; any exception is logged and that row is left out while the
                        // rest of the table is still shown.
                        if (isCatalogCollAr) {
                            try {
                                IItem iColAreaIt = (IItem) iColAreaItem;
                                IItem iSrcIt = (IItem) iSrcItem;

                                catDiffHeaders[0] =
                                        "<b>List of categories item appears in</b> ";
                                // The category lists of both items are read before either table is
                                // built, so a failure on either side skips the whole row.
                                ArrayList catsColAreaItemap = iColAreaIt.getCategories();
                                ArrayList catsOfSrcItemap = iSrcIt.getCategories();
                                ISpecDriven col_area_catalog = iColAreaIt.getCatalog();
                                ISpecDriven src_catalog = iSrcIt.getCatalog();
                                ISpec spec1 = col_area_catalog.getSpec();
                                ISpec spec2 = src_catalog.getSpec();
                                INode node1 = spec1.getPrimaryKeyNode();
                                INode node2 = spec2.getPrimaryKeyNode();
                                // Each side uses the primary key node of its own catalog's spec to
                                // decide whether the second path segment is formatted as a number.
                                catDiffHeaders[1] = getCategoriesTable(ctx, fuzaoReq, catsColAreaItemap, node1);
                                catDiffHeaders[2] = getCategoriesTable(ctx, fuzaoReq, catsOfSrcItemap, node2);
                                catDiffTable.addRow(catDiffHeaders);
                            } catch (Exception ex) {
                                Logger
                                        .getLogger("jsp.col_area_item_differences")
                                        .error(
                                                "Error displaying categories in item differences");
                            }
                        }
                    }
                    // Header texts of the history table; the same array is then reused as the row
                    // buffer for every history row.
                    String[] headers =
                            { ctx.getMessage(ResourceList.AUSTINBEANS_INFO_DATE).toString(),
                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_STEP_PATH).toString(),
                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_USERNAME).toString(),
                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_EVENT).toString(),
                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_EXIT_VALUE)
                                            .toString(),
                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_COMMENT).toString(),
                                    ctx.getMessage(ResourceList.WORKFLOW_INFO_ACTION).toString()};
                    // Seven columns, matching the seven cells filled for each history record.
                    TableBean historyTable =
                            new TableBean(fuzaoReq, ctx, subMenu, ctx.getMessage(
                                    ResourceList.WORKFLOW_INFO_ITEM_STEP_HISTORY).toString(),
                                    headers.length, headers, null, "");

                    iCollArea.getWorkflow();

                    // History is fetched by collaboration area name, workflow name and the area
                    // entry's primary key, then turned into a list of GenWflCehCollEntryHistory
                    // records.
                    HashMap hashMap =
                            ColAreaHistory.getColAreaEntryHistory(ctx, iCollArea.getName(),
                                    ((INamed) iCollArea.getWorkflow()).getName(), iColAreaItem
                                            .getPrimaryKey());

                    ArrayList alColAreaEntryHistObjs =
                            ScriptUtils.buildArrayListFromHashMap(hashMap);
                    for (int x = 0; x < alColAreaEntryHistObjs.size(); x++) {
                        GenWflCehCollEntryHistory gWflHist =
                                (GenWflCehCollEntryHistory) alColAreaEntryHistObjs.get(x);

                        // Each row gets a button that opens this page for that event; it is shown
                        // only when hasDifferences finds data in the event, otherwise the cell
                        // shows "-".
                        ButtonList historyDiffs = new ButtonList();
                        // The date is formatted in the user's date format and is written without
                        // escaping.
                        String oDate = ctx.getDateContext().formatDateAsUserSpecified(gWflHist.getDate(), true);
                        String stepPathWfl = gWflHist.getStepPath();
                        String userName = gWflHist.getUserName();
                        String event = gWflHist.getEvent();
                        int i = gWflHist.getId();
                        IAttributes gHistAttr = Attributes.unflatten(gWflHist.getData());
                        HashMap hmAttrib = gHistAttr.getAll();
                        // The event's id and step path go into the button; its non-empty step path
                        // puts the opened page into event mode.
                        historyDiffs.addButton(new ColAreaHistoryEventWA(ctx, src_catalog_id, col_area_id, src_item_id, col_area_item_id, stepPathWfl, i).getSubmit(true));
                        String contentToPut = "-";

                        // The attribute map is checked for null before hasDifferences is called,
                        // since that method does not check it.
                        if ((hmAttrib != null && hasDifferences(hmAttrib))) {
                            System.out.println("hmAttribs = " + hmAttrib);
                            contentToPut = historyDiffs.toString();
                        }

                        // A missing COMMENT or EXIT_VALUE shows as an empty centred cell.
                        String comments = gHistAttr.getValue("COMMENT");
                        String exitStep = gHistAttr.getValue("EXIT_VALUE");
                        if (comments == null) {
                            comments = "";
                        }
                        if (exitStep == null) {
                            exitStep = "";
                        }
                        // Text fields are escaped; contentToPut is button HTML and is inserted as
                        // is.
                        headers[0] = oDate;
                        headers[1] = StringUtils.escapeForHTML(stepPathWfl);
                        headers[2] = StringUtils.escapeForHTML(userName);
                        headers[3] = StringUtils.escapeForHTML(event);
                        headers[4] = "<center>" + StringUtils.escapeForHTML(exitStep) + "</center>";
                        headers[5] = "<center>" + StringUtils.escapeForHTML(comments) + "</center>";
                        headers[6] = "<center>" + contentToPut + "</center>";
                        historyTable.addRow(headers);

                    }
                    // Output order: main table, history table, then the forms, scroller and
                    // buttons.
                    out.println(catDiffTable.displayTable());
                    out.println("<p>");
                    // In event mode a button returns to the plain comparison by passing an empty
                    // step path.
                    if (flag) {
                        ViewColAreaItemDiffsWA viewColAreaItemDiffsWAProxy =
                                new ViewColAreaItemDiffsWA(ctx, src_catalog_id, col_area_id, src_item_id, col_area_item_id, "");
                        viewColAreaItemDiffsWAProxy
                                .setAlt("Item differences of the current item in the collaboration area with that in the source catalog");

                        buttonList.addButton(viewColAreaItemDiffsWAProxy.getSubmit(true));
                    }
                    out.println(historyTable.displayTable());
                    out.println("<p>");

                    // The close button closes the window on the client and returns false, so
                    // nothing is submitted.
                    buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx
                            .getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
                            "Return to main window", "onclick='self.close(); return false'", true, null));
                    out.write("\n\n\n\n\n\n\n\n");
                    // Form markup of the table bean, followed by each web action's form and script
                    // built with backDiffLink, so the buttons above have forms to submit.
                    out.print(TableBean.displayForm(ctx, fuzaoReq, subMenu));
                    out.write("\n\n");
                    // Writes the form and script used by the item-diff button, bound to the same
                    // back link.
                    out.print(ViewColAreaItemDiffsWA.getFormAndJS(ctx, backDiffLink));
                    out.write("\n");
                    out.print(ColAreaHistoryEventWA.getFormAndJS(ctx, backDiffLink));
                    out.write("\n");
                    // The scroller is built from buttonList before the list itself is printed.
                    out.print(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
                    out.write("\n");
                    out.print(buttonList);

                    out.write("\n\n");

                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n\n\n<!-- start footer -->\n\n");
                }
                else {
                    // Warning paragraph shown instead of the body when an access check failed.
                    out
                            .println(ctx.getGUIContext().getLook().startParagraph(subMenu,
                                    "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    // Resetting the flag means the next request on this session starts valid and
                    // is checked again.
                    ctx.setValid(true);
                }

                // Ends the body perf section; the closing script below reports client and server
                // times.
                ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
                out.write("\n\n<script>\n");
                out.write("if (null != initialTime)\n{\n");
                out
                        .write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
                out.write("}\n");
                // Server time in milliseconds is appended to the client-side sPerformance string
                // and recorded per page id; any failure here is only printed, so the footer is
                // still written.
                try {
                    timer.stop();
                    // The server time is printed inside a JS string literal that extends
                    // sPerformance.
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer.getDiff());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                out.write("\n// alert(sPerformance);\n");
                out.write("</script>\n\n");
                // The look's bottom row closes the page before the body and html end tags.
                out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
                out.write("       \n\n</body>\n");
                out.write("</html>\n");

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
                out.write('\n');
            } catch (Throwable e) {
                // Built before any logging, so a redirect is printed even if the steps below fail.
                String str = "<script language=\"JavaScript\">\n";
                str +=
                        "top.document.location.href = \""
                                + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n";
                str += "</script>\n";
                try {
                    // Only failures that are not AustinExceptions are logged, with their stack
                    // trace.
                    if (!(e instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                    }
                    // When exception_visible is "true" and the user is an Austin user, the stack
                    // trace is shown through UtilBean.showError instead of redirecting.
                    if ("true".equals(Configuration.getValue("exception_visible", ""))
                            && ctx.isAustin()) {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        e.printStackTrace(pw);
                        str = UtilBean.showError(ctx, cw.toString());
                        pw.close();
                    }
                } catch (Throwable e2) {
                } finally {
                    out.println(str);
                }
            } finally {
                // Cleanup order: clean up the DB context, end the page perf section, open a
                // transaction, dump the perf log inside it, then commit. On any failure the
                // transaction is rolled back, and cleanUp runs either way.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable e) {
                    // Rolls back whatever the dump wrote in the transaction opened above before
                    // the error is logged.
                    ctx.getDBContext().rollback();
                    e.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", e);
                } finally {
                    ctx.getDBContext().cleanUp();
                }

                // Counterpart of the registerJSP call at the start of the page body.
                FuzaoThread.unregisterThread();
            }
            // A forward target stored on the GUI context during the request is followed only after
            // cleanup, so the page's DB work is finished first.
            if (null != ctx
                    && null != ctx.getGUIContext()
                    && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer sRequestSTR = new StringBuffer("");
                HashMap hmRequest = ctx.getGUIContext().getJSPForwardParams();
                // Forward parameters become a query string: the first pair after "?", every later
                // pair after "&", with names and values not URL-encoded. Example: a=1 and b=2 give
                // "?a=1&b=2" in the map's iteration order.
                if (null != hmRequest && hmRequest.size() > 0) {
                    int iCount = 0;
                    Set set = hmRequest.entrySet();
                    Iterator i = set.iterator();
                    while (i.hasNext()) {
                        Map.Entry me = (Map.Entry) i.next();
                        String name = (String) me.getKey();
                        String value = (String) me.getValue();
                        // iCount only tells the first pair apart from the rest.
                        if (iCount == 0) {
                            sRequestSTR.append("?" + name + "=" + value + "");
                        }
                        else {
                            sRequestSTR.append("&" + name + "=" + value + "");
                        }
                        iCount++;
                    }
                }
                // The query string is turned into UTF-8 bytes and read back as ISO8859-1, one char
                // per byte. Example: "é", two bytes in UTF-8, becomes two chars.
                String forwardURL =
                        ctx.getGUIContext().getJSPForwardURL()
                                + new String(sRequestSTR.toString().getBytes("UTF-8"),
                                        "ISO8859-1");

                // The target is cleared so the next request of this session does not forward
                // again, and the buffer is cleared so only the target's output is sent.
                ctx.getGUIContext().setJSPForwardURL(null);
                out.clear();
                // Forwarding ends this request; the trailing newlines are not written.
                if (true) {
                    _jspx_page_context.forward(forwardURL);
                    return;
                }
            }
            out.write('\n');
            out.write('\n');
            out.write('\n');
        } catch (Throwable t) {
            // Last-resort handler: buffered output is dropped before the throwable is passed to
            // the page context, so a partly written page is not sent.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (_jspx_page_context != null)
                _jspx_page_context.handlePageException(t);
        } finally {
            // Releases any tags left in the pool and then the page context, whether the request
            // ended normally, by forward or by an exception.
            while (!_jspx_tagPool_jsp_include_page_nobody.empty()) {
                ((Tag) _jspx_tagPool_jsp_include_page_nobody.pop()).release();
            }
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
