/*
 * Serves the administration page that shows and edits one role's security access: its name and
 * description, its access tables per object group and system-wide, and its locale mappings per
 * catalog or hierarchy. Each request runs through _jspService, which loads the session context,
 * checks login and page view access, writes the shared header and session-timeout script, then
 * acts on the doit parameter to add, update, delete or view a role before writing tables, buttons
 * and hidden forms. Role deletion goes through deleteRole, which reads the request and doit from
 * instance fields that getInitialParameters must fill first, and which reports back through the
 * showMessage request attribute. The footer reports timing, turns any failure into an error view
 * or redirect, and follows a pending forward URL.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.event.Enqueue;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecRatRoleAttributes;
import common.gendb.GenSecRatRoleAttributesTable;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.gendb.GenSecUrmUserRoleMap;
import common.gendb.GenSecUrmUserRoleMapTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.gui.common.SecurityAccessInfoView;
import common.security.gui.common.SecurityAccessInfoViewHandler;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
import org.apache.log4j.Category;

/**
 * The page servlet. Its service method is synchronized, so one instance handles one request at a
 * time, and the per-request instance fields below depend on that.
 */
public class role_security_access extends HttpJspBase {

    public role_security_access( ) {
    }

    /**
     * Static, so the one-time initialization happens once for the class rather than once per
     * instance; _jspService tests it before and after taking a lock, so only the first request
     * calls _jspx_init.
     */
    private static boolean _jspx_inited = false;

  /**
   * Empty initialization hook, called once through the guarded block in _jspService.
   */
  public final void _jspx_init() throws JspException {
  }

    /****************************************************
     * Please place your code below. You can add any and *
     * as many methods as you wish.                      *
     ****************************************************/

    static int subMenu = ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/role_security_access.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

    
    /**
     * Request and context are stored here by getInitialParameters so that deleteRole can read them
     * without parameters; they keep the last request's values until the next call overwrites them.
     */
    HttpServletRequest request = null;
    /**
     * Same context object as the local ctx in _jspService once getInitialParameters has run;
     * deleteRole uses it for messages, transactions and the security handler.
     */
    AustinContext ctx = null;


    // Action value
    String doit = null;
    // Company strucuture
    int companyID;
    // Role Name
    String roleNameField = null;

    /**
     * Prefix shared by every access checkbox name that getCheckBoxName builds.
     */
    static final String sPREFIX = "obg_cb";
    /**
     * Joins the prefix, object key and action name with underscores, so action view on object key
     * 12 gives obg_cb_12_view. buildAccess looks parameters up by this name, so the form that
     * draws the checkboxes must use the same scheme.
     */
    static String getCheckBoxName(String sActionName, String sObjKey)
    {
        StringBuffer bufName = new StringBuffer(50);
        bufName.append(sPREFIX);
        bufName.append("_");
        bufName.append(sObjKey);
        bufName.append("_");
        bufName.append(sActionName);

        return bufName.toString();
    }

    /**
     * Replaces the five characters that can end or break a quoted HTML attribute with entities, so
     * O'Neil & Co becomes O&#39;Neil &amp; Co. A null input yields an empty string, so callers can
     * print the result without a check.
     */
    private static String escapeForAttribute(String s)
    {
        if (s == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Returns, in their original order, the actions whose checkbox for the given object key came
     * in as on. Browsers send a checked box without a value attribute as on and leave unchecked
     * boxes out, so a missing parameter counts as not granted.
     */
    static GenSecOacObjectAction[] buildAccess(GenSecOacObjectAction[] actions,
                                               String sObjKey,
                                               HttpServletRequest request)
    {
        GenSecOacObjectAction action;

        // Sized to the full action list, the most that can be granted; an empty input array gives
        // an empty result array.
        ArrayList retVal = new ArrayList(actions.length);
        for (int i = 0; i < actions.length; i++)
        {
            action = actions[i];
            if ("on".equals(request.getParameter(
                getCheckBoxName(action.getName(), sObjKey))))
            {
                retVal.add(action);
            }

        }
        return (GenSecOacObjectAction[]) retVal.toArray(new GenSecOacObjectAction[0]);
    }


    /**
     * Stores context and request for deleteRole and rereads company id, doit with default -1, and
     * roleNameField with an empty-string default. It must run before any deleteRole call, which
     * reads request and doit from these fields.
     */
    private void getInitialParameters( AustinContext ctx,
                                       HttpServletRequest request ) throws Exception {
        this.ctx = ctx;
        this.request = request;

        // The company id comes from the context, not from the request, so a posted value cannot
        // change which company's roles are touched.
        companyID = this.ctx.getCompanyId();
        doit = StringUtils.checkString(request.getParameter("doit"), "-1");
        roleNameField = StringUtils.checkString(request.getParameter("roleNameField"), "");
    }

    //
    // Delete this role, unless users are still assigned to it.
    //
    private void deleteRole( int roleID, String roleName ) {

        // Messages from earlier deleteRole calls in the same request are kept in this attribute
        // and appended to, so a batch delete builds one message per role.
        String showMessage = (String)request.getAttribute("showMessage");
        showMessage = (null != showMessage) ? showMessage : "";
        // The HTML-escaped name goes into the messages shown on the page; the raw name is used for
        // the queued events.
        String roleNameHtml = StringUtils.escapeForHTML(roleName);

        // Check for existence of users
        GenSecUrmUserRoleMap[] urmUserRoles = new GenSecUrmUserRoleMap[0];
        int usersCnt = 0;
        boolean bUsersLookupFailed = false;

        try {
            // The loop counts only users that exist, are not the reserved root account, and belong
            // to the current user's company, or to any company when that company id is 1. This
            // count only shapes the message shown when deletion is refused.
            urmUserRoles = GenSecUrmUserRoleMapTable.getByRole(ctx, roleID);

            for (int i = 0; i < urmUserRoles.length; i++) {
                int userID = urmUserRoles[i].getUserId();
                int tmpCompanyID = ((IUserData)ctx.getSecurityContext()).getCompanyId();
                int finalCompanyID = -1;
                GenSecScuUser scuUserTemp = new GenSecScuUser();
                try {
                    // A failing user lookup is swallowed here, and the loop goes on with whatever
                    // object scuUserTemp then holds.
                    scuUserTemp = GenSecScuUserTable.getById(ctx, userID);
                } catch (Exception e) {}

                // A null user is skipped before its name is read, so missing users do not add to
                // the count.
                if (scuUserTemp != null && !scuUserTemp.getUsername().equals("trigo_root") &&
                        (scuUserTemp.getCompanyId() == tmpCompanyID || tmpCompanyID == 1)) {
                    usersCnt++;
                }
            }
        } catch (Exception e) { bUsersLookupFailed = true; }

        // make sure that no users are associated with the role
        boolean bDeleteRoleFlag = !bUsersLookupFailed && ((null == urmUserRoles) || (urmUserRoles.length <= 0));

        // Deletion goes ahead only when the mapping lookup succeeded and the role has no user-role
        // mappings at all. The filtered usersCnt plays no part in this test.
        if (bDeleteRoleFlag) {
            // delete all the entries for this role first
            ctx.getDBContext().useTransaction();
            // The label starts as the general access-info text and becomes the group label only
            // after removal succeeds, so the error message and the queued text use whichever label
            // was current at that point.
            String acg = ctx.getMessage(ResourceList.ACG_INFO_SECURITY_ACCESS_INFO).toString();
            try {
                ((ISecurityAccessHandler)ctx.getSecurityContext()).removeObjectActionsForRole(companyID, roleID);
                acg = ctx.getMessage(ResourceList.ACG_INFO_ACGS).toString();
                showMessage += ctx.getMessage(ResourceList.ACG_INFO_DELETED_ALL_FOR_ROLE, new Object[]{acg, roleNameHtml}).toString() + ".<br>";
                // Access entries are removed and committed in their own transaction before the
                // role row is touched. If the role delete then fails, the role stays but its
                // access entries are already gone.
                ctx.getDBContext().commit();
            }
            catch (Exception e) {
                ctx.getDBContext().rollback();
                showMessage += ctx.getMessage(ResourceList.SECURITY_ERROR_DELETING_ACG_FOR_ROLE, new Object[]{acg, roleNameHtml}).toString() + ".<br>";
            }
            finally {
                // cleanUp runs after commit or rollback alike, ending this transaction before the
                // role delete opens the next one.
                ctx.getDBContext().cleanUp();
            }
            // Enqueue the removal of the role's access entries
            Enqueue.enQueueRoleObgsDeleted(
                ctx,
                ctx.getMessage(ResourceList.ACG_INFO_DELETED_ALL_FOR_ROLE, new Object[]{acg, roleName}).toString(),
                roleName);

            // Only role id and company id are set, which identifies the row handed to the
            // handler's deleteRole.
            GenSecRolRole role = new GenSecRolRole();
            role.setRoleId(roleID);
            role.setCompanyId(companyID);

            // Delete role parameters
            boolean bRoleDeleted = false;
            // Second transaction, for the role row itself. bRoleDeleted records a committed
            // delete, so the success message and the queued deletion event only follow a real
            // deletion.
            ctx.getDBContext().useTransaction();
            try {
                ((ISecurityAccessHandler)ctx.getSecurityContext()).deleteRole(role);
                ctx.getDBContext().commit();
                bRoleDeleted = true;
            }
            catch (Exception e) {
                ctx.getDBContext().rollback();
                showMessage += ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_DELETING_ROLE, new Object[]{roleNameHtml}).toString() + ".<br>";
            }
            finally {
                ctx.getDBContext().cleanUp();
            }
            // Success path: the message and the queued event are produced only after the commit
            // above returned.
            if (bRoleDeleted) {
                showMessage += ctx.getMessage(ResourceList.ACG_INFO_DELETED_THE_ROLE, new Object[]{roleNameHtml}).toString() + ".<br>";
                // Enqueue the role deletion
                Enqueue.enQueueRoleDeleted(ctx,
                             ctx.getMessage(ResourceList.ACG_INFO_DELETED_ROLE_SUCCESSFULLY, new Object[]{roleName}).toString(),
                             roleName);
                // In a batch delete, each success replaces the whole accumulated message with one
                // summary text, so lines written for roles handled earlier in the same batch no
                // longer show.
                if (doit.equals("delete_roles")) {
                    showMessage = ctx.getMessage(ResourceList.ACG_INFO_ROLES_DELETED).toString();
                }
            }

        }
        else {
            // Refusal message. It defaults to the no-users text; with one or more counted users it
            // becomes a link that sends the parent frame to the users-for-role page. The role name
            // is escaped first for JavaScript and then for the attribute, because it sits inside a
            // quoted script string inside an attribute.
            String users = ctx.getMessage(ResourceList.SECURITY_INFO_NO_USERS).toString();
            if (usersCnt >= 1) {
                users = "<a href='' onClick=\"parent.location='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE) +
                    "?doit=display_users_for_role&role_id=" + roleID + "&role_name=" + escapeForAttribute(StringUtils.escapeForJS(roleName)) + "'; return false;\" >";
            }
            // The count is followed by the singular or plural label, e.g. 1 gives the
            // assigned-user text and 3 the assigned-users text, then the link is closed. With a
            // count of 0 no link is opened, so nothing is appended.
            if (usersCnt == 1) {
                users += usersCnt + ctx.getMessage(ResourceList.SECURITY_INFO_ASSIGNED_USER).toString() + "</a>";
            }
            else if (usersCnt > 1) {
                users += usersCnt + ctx.getMessage(ResourceList.SECURITY_INFO_ASSIGNED_USERS).toString() + "</a>";
            }
            showMessage += ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_DELETING_ROLE_USERS_ASSOCIATED, new Object[]{roleNameHtml, users}).toString() + "<br>";
        }

        // The updated text goes back into the request attribute, where _jspService prints it once
        // the chosen action has run.
        request.setAttribute("showMessage", showMessage);

    }   // deleteRole()

    /****************************************************
     * Please place your code above. You can add any and *
     * as many methods as you wish.                      *
     ****************************************************/
  public synchronized void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
    // The whole response is built inside this try. The page's own try further down handles
    // application failures, while the outer catch hands anything left to the container's page
    // exception handling.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    // Stack for custom tag handlers; the final block releases any tag still on it.
    Stack _jspx_q_s = new Stack();


    try {
      // The flag is tested before and after locking, so _jspx_init runs only once even when
      // several first requests arrive together.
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
      // Page context with a session, an 8192 buffer and autoflush. Buffering is what lets
      // out.clear discard the header already written before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;     
      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Software.\n-->\n\n");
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
      out.write("\n\n\n");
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
      // These headers stop browsers and proxies from caching the page, so every visit shows
      // current role data.
      response.setHeader("Pragma", "no-cache");response.setHeader("Expires","-1");response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // The content type is set again, this time with the configured character set.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking the session makes the create-if-absent step atomic, so concurrent requests from
      // one session share a single context object.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            // Creates the context with this class's loader. A missing class is rethrown as
            // InstantiationException, and any other failure as a ServletException naming the
            // class.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }        
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          
        }
      }out.write("\n");
      // Request wrapper used for every parameter read below, and handed on to the context, tables
      // and back links.
      FuzaoRequest fzReq = new FuzaoRequest(request);
      // A trigo_login parameter means a login was submitted to this page, so the context is
      // initialized from that request before validity is checked.
      String submitTrigoLogin = StringUtils.checkString(fzReq.getParameter("trigo_login"), null);
      if(null != submitTrigoLogin) {
          ctx.initializeContextFromRequest(fzReq);
      }
      // An invalid security context sends the user to the login page. The requested URL with its
      // query string is kept for the return trip only for the secure invoker page or an explicit
      // login; otherwise the forward URL is set to null.
      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
          // remember the requested URL for the secure invoker page or an explicit login
          String jspForwardURL=null;
          if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != submitTrigoLogin ) {
                              
              jspForwardURL = fzReq.getRequestURI() + "?" + fzReq.getQueryString();
              
          }
        ctx.getGUIContext().setJSPForwardURL(jspForwardURL);
      out.write("\n");
      // out.clear drops the header text already buffered so the login page renders alone, and the
      // return skips the rest of this page.
      if (true) {
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
      }
      try {
          // Registers the current thread under this page's URL; the finally block of the page try
          // unregisters it.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

          
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          // noAccess is true when the user lacks the view action for this page, whose id is the
          // page id plus __view, and the page is not one of the listed exempt pages.
          boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
        !(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__" + "view"))) &&
              (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
              (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
              (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
              (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
          boolean austinTest = ctx.getPageAustinOnlyFlag(subMenu);
          boolean austinOnly = (austinTest && !ctx.isAustin());
          // Missing view access, or a page flagged Austin-only while ctx.isAustin() is false,
          // marks the context invalid unless the page id starts with HELP_. The body then shows
          // only a warning.
          if ((noAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) ){
              ctx.setValid(false);
          }
          // Records this page as the current submenu in the GUI context before the header reads
          // it.
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          // Company id at the start of the request; used for the activity log of Austin users and
          // for the group lookup below.
          int theCompanyID = ctx.getCompanyId();
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Software.\n--> \n");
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
           // When GB18030_enabled is on, a font-family style from the literal is inserted into the
           // popup table cell written just below; otherwise the cell gets no extra style.
           String fontFamily = "";
            if(Configuration.getValue("GB18030_enabled","off").equals("on"))
                fontFamily = "style=\"font-family:\u5b8b\u4f53-18030\"";
          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          out.print( fontFamily );
          out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

		// Timer for server time. It is stopped in the footer, and its difference goes to the page
		// script and to AustinPerformance.
		AustinTimer austinTimer = new AustinTimer();

    // A locale parameter of the form language_country_variant replaces the session locale, and
    // missing parts stay empty; e.g. en_US gives language en, country US and an empty variant.
    if(null != (String) fzReq.getParameter("locale")){
        String localeString = (String) fzReq.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer st = new StringTokenizer(localeString,"_");
        //Required
        if(st.hasMoreTokens()){
            language = st.nextToken();

            // Optional
            if(st.hasMoreTokens()){
                country = st.nextToken();

                // This token will only exist if the country exists
                   if(st.hasMoreTokens()){
                    variant = st.nextToken();
                }
            }
        }
        // Built from the parsed parts and stored in the locale context, so all messages below use
        // it.
        Locale locale = new Locale(language,country,variant);
        ctx.getLocaleContext().setLocale(locale);
    }

          // log the user activity if the lowest log flag bit is set
          if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {

              // Activity is logged only when bit 1 of the user's log flag is set, e.g. flag 5 logs
              // and flag 4 does not.
              int userID = ((IUserData)ctx.getSecurityContext()).getUserId();
              // Austin users are logged against the company being viewed, all others against their
              // own company. This local only shadows the companyID field inside this block.
              int companyID = ctx.isAustin() ? theCompanyID : ((IUserData)ctx.getSecurityContext()).getCompanyId();

              GenSecLogUseractivityTable.insert(ctx,
                      new GenSecLogUseractivity(
                              userID,
                              companyID,
                              subMenu,
                              new Date()));
          }
          // Marks this page in the local context before the header is written.
          ctx.getLocalContext().setPage(subMenu);
          ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
          // A display_look parameter rebuilds the GUI look, which supplies the style sheet,
          // paragraphs, scroller and bottom row below.
          if ( null != (String) fzReq.getParameter("display_look") )
          {
           ctx.getGUIContext().buildLook((String)fzReq.getParameter("display_look"));
          }


          out.write("\n\n<html ");
          // Right-to-left regions get dir=RTL on the html element.
          if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) out.write(" dir=\"RTL\" "); out.write(">\n<head>\n<title>");
          out.print( Tools.displayTitle(ctx, subMenu) );
          out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print( Const.CHARSET_VALUE );
          out.write("\">\n\n");
          out.print( UtilBean.getHeadFont() );
          out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
          out.write("\n\n");
          // Style sheet of the current look, possibly just rebuilt from display_look.
          out.print(ctx.getGUIContext().getLook().getStyleSheet());
          out.write("\n\n");
          out.print( UtilBean.getAppFont(ctx) );
          out.write("\n\n");

    //
    // Reset trigo session parameters
    //

    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // The client warns one sixth of the session lifetime before it ends. With the default 1800
    // seconds, x is 300, the script checks after (1800 - 300) * 1000 = 1500000 ms, and the message
    // names 300 / 60 = 5 minutes.
    int x = maxInactiveInterval / 6;

          // IE4 variant: once the time since the last post reaches the limit, a confirm submits a
          // hidden form into an iframe to keep the session alive and rearms the timer. Otherwise
          // it waits out the remainder of the interval.
          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print( (maxInactiveInterval - x) * 1000 );
          out.write(")\n        {\n            if (window.confirm(\"");
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(x / 60) + ""}) );
          out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( (maxInactiveInterval - x) * 1000 );
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( (maxInactiveInterval - x) * 1000 );
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print( (maxInactiveInterval - x) * 1000 );
          // Popup variant: writes a small window holding a confirm and a form aimed at a blank
          // page. Submitting it keeps the session alive and has the opener rearm its timer before
          // the window closes.
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(x / 60) + ""}) );
          out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( (maxInactiveInterval - x) * 1000 );
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( (maxInactiveInterval - x) * 1000 );
          // Browser choice: IE4 gets the hidden iframe and form, written into the page; other
          // browsers use the popup path. Both start with the same delay.
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( (maxInactiveInterval - x) * 1000 );
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( (maxInactiveInterval - x) * 1000 );
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print( UtilBean.getToolbarPos(ctx) );
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// The breadcrumb is built from the innermost menu outwards. Each loop step puts a new linked
// ancestor cell and a separator in front of the cells built so far, so for page C under B under A
// the final order is A, B, C, with C as plain bold text.
StringBuffer pathBuffer = new StringBuffer();
StringBuffer seperatorBuffer = new StringBuffer();

TopMenu2 execMenu = ctx.getMenu(subMenu);
// Separator images come from the colour scheme of the page's own menu and are used at every level.
IColorScheme colorScheme =
    ctx.getGUIContext().getColorScheme(execMenu.getColorSchemeName());
pathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
seperatorBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
seperatorBuffer.append("<b><font color='#111111'>");
seperatorBuffer.append(execMenu.getMainPageName(ctx));
seperatorBuffer.append("</font></b></td>");

while (execMenu.getParentMenu() != null)
{
    execMenu = execMenu.getParentMenu();

    // The topmost menu shows its own name; menus in between show their main page name.
    String strMenuName = null == (execMenu.getParentMenu())?
                            execMenu.getName():
                            execMenu.getMainPageName(ctx);
    String strLastBuf = seperatorBuffer.toString();
    seperatorBuffer = new StringBuffer();
    seperatorBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    seperatorBuffer.append(ctx.getPageURL(execMenu.getMainPageId()));
    seperatorBuffer.append("'><b><font color='#111111'>");
    seperatorBuffer.append(strMenuName);
    seperatorBuffer.append("</font></b></a></td>");
    seperatorBuffer.append("<td valign='middle'>"+colorScheme.getSeparatorImgTag(ctx)+"</td>");

    // Appending the earlier cells after the new one is what puts ancestors first.
    seperatorBuffer.append(strLastBuf);
}
pathBuffer.append(seperatorBuffer);
pathBuffer.append("</tr></table>");

          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Only pages with the add flag register a bookmark link, and only when the frame chain down to
    // the left frame's last-visited module exists.
    if (ctx.getPageAddFlag(subMenu))
    {
        String strBookmarkLink =
            "<a class=popupMenu target=rightframe href=\"" +
            ctx.getPageURL(subMenu) +
            "\">" +
            "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
            ctx.getPageTitle(subMenu) +
            "</td></a>";


      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // The link markup is escaped for JavaScript because it is placed inside a single-quoted
      // script string.
      out.print( StringUtils.escapeForJS(strBookmarkLink) );
      out.write("');\n           }\n        }\n    }\n");


    }

          // The breadcrumb is pushed into the parent frame's path element, if that element exists.
          out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          out.print(pathBuffer.toString());
          out.write("\";\n    }\n}\n\n</script>\n\n");
 // Numeric page id and page id string, written as hidden inputs for client scripts.
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
                out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

          ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
          ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
          // An invalid context shows only the privilege warning. setValid(true) resets the flag so
          // the next request starts valid and is checked again.
          if (!ctx.isValid()) {

            out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
            out.println("You do not have privilege to access this page." + "<br>");
            out.println(ctx.getGUIContext().getLook().endParagraph());
            ctx.setValid(true);

          }
          else {

          // Localized strings for the shared renderer script object, escaped for JavaScript string
          // literals.
          out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
          out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
          out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
          out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
          out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
          // Client functions that fill and submit the main form. The save and new-role functions
          // check the name against a set of forbidden characters and check the description before
          // they submit.
          out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-17 -->\n\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n\n<!-- i18n_end -->\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language=\"JavaScript\">\n\nfunction edit_object_group()\n{\n    var f = document.chk_role_privileges_form;\n    f.doit.value=\"ok_edit_role\";\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.submit();\n    return true;\n\n}\n\nfunction ok_edit_role_privileges_form(roleIDField, roleNameField, obgId)\n{\n    var f = document.chk_role_privileges_form;\n    var s = \"\";\n    s += checkInvalidString(f.mRoleName, \"");
          out.print( ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_NAME_LOWERCASE).toString() );
          out.write("\", '[]{}:\\\\/\"\\'#@<>,*|', '[]{}:\\\\/\"\\'#@<>,*|')\n\t    + checkText(f.mRoleDesc, \"");
          out.print( ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_DESC_LOWERCASE).toString() );
          out.write("\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.doit.value=\"ok_edit_role\";\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.obg_id.value=obgId;\n    f.submit();\n    return true;\n}\n\nfunction new_role_privileges_form()\n{\n    var f = document.chk_role_privileges_form;\n    f.doit.value=\"add_new_role\";\n    var s = \"\";\n    s += checkInvalidString(f.mRoleName, \"");
          out.print( ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_NAME_LOWERCASE).toString() );
          out.write("\",'[]{}:\\\\/\"\\'#@<>,*|', '[]{}:\\\\/\"\\'#@<>,*|')\n        + checkText(f.mRoleDesc, \"");
          out.print( ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_DESC_LOWERCASE).toString() );
          out.write("\");\n    f.roleIDField.value=\"-1\";\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n\n    f.submit();\n    return true;\n}\n\nfunction ok_delete_role_privileges_form(roleIDField, roleNameField)\n{\n    var f = document.chk_role_privileges_form;\n    f.doit.value=\"ok_delete_role\";\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.submit();\n    return true;\n}\n\nfunction edit_screens(doit, role_id, role_name, role_desc, view_all_screens)\n{\n    var f = document.edit_screens_form;\n    var s = \"\";\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.doit.value = \"edit_role\";\n    f.role_id.value = role_id;\n    f.role_name.value = role_name;\n    f.role_desc.value = role_desc;\n    f.view_all_screens.value = view_all_screens;\n    f.submit();\n}\n\n");
          out.write("\n\nfunction submit_role_locales_mapping_form(type_name, type_id, obj_id, locales, sequence)\n{\n    var f = document.role_locales_mapping_form;\n    f.object_type_bean_name.value = type_name;\n    f.object_type_bean_id.value = type_id;\n    f.object_bean_id.value = obj_id;\n    f.role_locales.value = locales;\n    if(sequence != null)\n    {\n        f.sequence.value = sequence;\n    }\n\n    f.submit();\n    return true;\n}\n\n\n");
          out.write("\n\nfunction submit_role_locales_delete_form(roleIDField, roleNameField, type_name, obj_id)\n{\n    var f = document.role_locales_delete_form;\n    f.roleIDField.value=roleIDField;\n    f.roleNameField.value=roleNameField;\n    f.type_name.value=type_name;\n    f.obj_id.value=obj_id;\n    f.submit();\n    return true;\n}\n\n</script>\n\n");
          out.write("\n\n");

        // Missing or malformed role and group ids are normalized by the Checks helpers, so later
        // code can test them with isRoleIdValid and isObjectGroupIdValid.
        int roleID = Checks.checkRoleId(fzReq.getParameter("roleIDField"));
        boolean bDo = false;

        // Get the doit flag
        doit = StringUtils.checkString(fzReq.getParameter("doit"), "-1");

        int objgroupID = Checks.checkObjectGroupId(fzReq.getParameter("obg_id"));

        // A new role always starts on the handler's default object group, whatever obg_id was
        // sent.
        if (doit.equals("new_role") || doit.equals("add_new_role")) {
            objgroupID = ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId();
        }

        // bDo marks that some action was requested; only then does the edit branch apply the
        // submitted access settings.
        if (null != doit && !doit.equals("-1")) {
            bDo = true;
        }

        GenSecRolRole role = null;
        // A failed lookup prints an error and leaves role null, which leads to the not-valid-role
        // message unless a new role is being created.
        try {
            role = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRoleInfo(roleID);
        } catch (Exception e) {
            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_INVALID_ROLE).toString(), e));
        }

        companyID = ctx.getCompanyId();
        // hasAPrivilege is only echoed back into the form, escaped.
        String hasAPrivilege = StringUtils.checkString(fzReq.getParameter("hasAPrivilege"), "-1");

        // Role Name
        roleNameField = StringUtils.checkString(fzReq.getParameter("roleNameField"), "-1");
        // Refresh the role name.
        if (roleNameField.equals("-1") && null != role) {
            // A name or description parameter read as -1, meaning not posted, falls back to the
            // stored role's values.
            roleNameField = role.getRoleName();
        }
        String roleDescField = StringUtils.checkString(fzReq.getParameter("roleDescField"), "-1");
        if (roleDescField.equals("-1") && null != role) {
            roleDescField = role.getRoleDesc();
        }

        // Reloads the per-request fields that deleteRole reads, which also rereads doit and
        // roleNameField, the latter with an empty-string default.
        getInitialParameters(ctx, fzReq);
        // Users without the modify-roles action are switched to view_role for each listed
        // modifying action, so none of the branches below changes data for them.
        if ((doit.equals("ok_delete_role") || doit.equals("delete_roles") || doit.equals("add_new_role") || doit.equals("ok_edit_role") || doit.equals("delete_role_locale"))
            && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access)) {
            doit = "view_role";
        }

        // create a back link belonging to this page
        BackLink backLink = new BackLink(fzReq);
        // add a backlink to the current page. We will be back to this place anyway,
        // so this is a virtual backlink. The back link we have is pointing to the previous page.
        // cancel button will send us back to the previous page (with the help of backLink.getIntoForm())
        // pass all the parameters necessary to the page
        backLink.addNewLink(Tools.getURL(ctx, subMenu),
                ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_SECURITY_ACCESS_MAP).toString(),
        "<input type=hidden name=roleIDField value=" + roleID + ">" +
        "<input type=hidden name=roleNameField value='" + escapeForAttribute(roleNameField) + "'>" +
        "<input type=hidden name=obg_id value=" + objgroupID + ">" +
        "<input type=hidden name=doit value=edit_role>"
        );

        // create the buttons belonging to this page
        // add cancel button as well.
        ButtonList buttonList = new ButtonList();
        // The back link becomes the cancel button and returns to the previous page. The virtual
        // link added just before it carries role id, escaped name, group id and doit=edit_role.
        buttonList.addButton(ctx, backLink);

        // this variable keeps the valid status of the form
        boolean bFormStatus = true;

        // An empty name, or an existing valid role of the same name in this company, stops
        // creation. bFormStatus false then skips the whole form.
        if (doit.equals("add_new_role")) {
            String roleName = StringUtils.checkString(fzReq.getParameter("mRoleName"), "");
            String roleDesc = StringUtils.checkString(fzReq.getParameter("mRoleDesc"), "");
            // check for required fields
            if ((roleName == null) || roleName.equals("")) {
                out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_ROLE_NAME_INCORRECT).toString()));
                bFormStatus = false;
            }
            else {
                // Check for uniqueness in name
                GenSecRolRole roleTmp = GenSecRolRoleTable.getByRoleName(ctx, roleName, ctx.getCompanyId());
                // Uniqueness is checked within the current company only, so the same name may
                // exist in another company.
                if ((roleTmp != null)&&Checks.isRoleIdValid(roleTmp.getRoleId())){
                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_INFO_ROLENAME_EXISTS, new Object[] {roleName}).toString()));
                    bFormStatus = false;
                }
                else {
                    try {
                        // One transaction covers the id sequence, the role insert, the locale
                        // assignment and the queued event. Any failure rolls all of them back,
                        // shows an error and logs a warning.
                        ctx.getDBContext().useTransaction();
                        int newRoleId = GenSecRolRoleTable.getSequence(ctx);
                        GenSecRolRole role1 = new GenSecRolRole();
                        role1.setRoleId(newRoleId);
                        role1.setRoleName(roleName);
                        role1.setRoleDesc(roleDesc);
                        role1.setCompanyId(ctx.getCompanyId());

                        boolean autoCreateRates = false;
                        // The new role is then given every locale of the company as a
                        // comma-separated list.
                        GenSecRolRoleTable.insertAll(ctx, role1);

                        // give the new role all the locales of the company
                        LocaleUtils.setRoleLocales(ctx,
                            newRoleId,
                            LocaleUtils.getCSVLocaleStringForLocales(((ISecurityAccessHandler) ctx.getSecurityContext()).getCompanyLocales()),
                            null);
                        // Enqueue adding the role
                        Enqueue.enQueueRoleAdded(ctx,
                                ctx.getMessage(ResourceList.ACG_INFO_ROLE_ADDED_SUCCESSFULLY, new Object[] {roleName}).toString(),
                                roleName);
                        ctx.getDBContext().commit();
                        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ACG_INFO_NEW_ROLE_ADDED, new Object[] {roleName}).toString()));
                        // Update state info for GUI, as backlink does not do it for new mode
                        roleID = newRoleId;
                        // Switching roleID and the name fields to the new role lets the rest of
                        // the page render it, since the back link does not carry these values in
                        // new mode.
                        roleNameField = roleName;
                        roleDescField = roleDesc;
                    }
                    catch (Exception e) {
                        ctx.getDBContext().rollback();
                        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_INSERTING_ROLE, new Object[] {roleName}).toString(), e));
                        ((Category)Logger.getLogger("jsp.role_security_access")).warn(e.toString());
                    }
                    finally {
                        ctx.getDBContext().cleanUp();
                    }

                }
            }
        }

        else if (doit.equals("delete_role")) {

            // role_chkbox holds id#name for one role, e.g. 12#Buyer selects role 12. Anything that
            // does not split into exactly two tokens, such as a name containing #, leaves the id
            // at the checkRoleId(null) result and the name empty.
            String strDeletedRole = fzReq.getParameter("role_chkbox");

            if ( strDeletedRole != null )
            {
                try
                {
                    // Starts from whatever checkRoleId returns for a missing id, so a malformed
                    // value ends up as the no-role case rather than a stale id.
                    int iRoleID = Checks.checkRoleId(null);
                    String strRoleName = "";

                    StringTokenizer tz = new StringTokenizer(strDeletedRole, "#");
                    if (tz.countTokens() == 2)
                    {
                        iRoleID = Checks.checkRoleId(tz.nextToken());
                        strRoleName = tz.nextToken();
                    }

                    roleID = iRoleID;
                    roleNameField = strRoleName;

                    try {
                        // Reloads role for the selected id, so the confirmation view shows its
                        // stored name and description.
                        role = ((ISecurityAccessHandler)ctx.getSecurityContext()).getRoleInfo(roleID);
                    } catch (Exception e) {
                        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_INVALID_ROLE).toString(), e));
                    }

                }
                catch (Exception e)
                {
                    // Nothing
                }
            }
        }

        else if (doit.equals("ok_delete_role")) {
            // deleteRole reports through the showMessage attribute. bFormStatus false skips the
            // role form afterwards.
            deleteRole(roleID, roleNameField);
            bFormStatus = false;
        }

        else if (doit.equals("delete_roles")) {

            // Batch form: role_chkbox holds id#name pairs joined by |, e.g. 12#Buyer|15#Seller
            // deletes roles 12 and 15. A pair whose name contains # splits into more than two
            // tokens and is skipped.
            String rolesDeleted[] = StringUtils.getFields(fzReq.getParameter("role_chkbox"), "|");

            if ( rolesDeleted != null )
            {
                try
                {
                    int numRolesDeleted = rolesDeleted.length;
                    int iRoleID = Checks.checkRoleId(null);
                    String strRoleName = "";


                    for ( int i = 0; i < numRolesDeleted; i++ ) {
                        StringTokenizer tz = new StringTokenizer(rolesDeleted[i], "#");
                        if (tz.countTokens() == 2)
                        {
                            // The tokens are read in order, id first and then name, and each
                            // deletion adds its own line or summary to showMessage.
                            deleteRole(Checks.checkRoleId(tz.nextToken()), tz.nextToken());
                            bFormStatus = false;
                        }

                    }
                }
                catch (Exception e)
                {
                    // Nothing
                }
            }
        }
        else if (doit.equals("delete_role_locale")) {
            // Mapping keys are ROLE_LOCALES_CATALOG_ plus the object id when the type is Catalog,
            // and ROLE_LOCALES_CATEGORY_TREE_ plus the id for any other type name. These match the
            // keys parsed when the locale table is built.
            String objectName = (String) fzReq.getParameter("type_name") ;
            String objectID = (String) fzReq.getParameter("obj_id") ;

            try {
                LocaleUtils.deleteRoleLocales(ctx,
                                        roleID,
                                        "ROLE_LOCALES_" + ("Catalog".equals(objectName) ? "CATALOG" : "CATEGORY_TREE") + "_" + objectID);
                 out.println(UtilBean.showResult(ctx,
                                                 ctx.getMessage(ResourceList.SECURITY_INFO_MAPPING_DELETED).toString()
                                                 ));
            } catch (Exception e) {
                out.println(UtilBean.showError(ctx,
                                               ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_DELETING_ROLE_TO_LOCALES).toString(),
                                               e));
            }
        }
       // Refresh showMessage
        String showMessage = (String)fzReq.getAttribute("showMessage");
        // Prints the messages left by deleteRole. They are suppressed for add_new_role, which has
        // already printed its own result.
        if (null != showMessage && !doit.equals("add_new_role")) {
            out.println(UtilBean.showResult(ctx, showMessage));
        }

         // Rendering needs a loaded role, or a new-role mode where no role exists yet; every other
         // case gets the not-valid-role message.
         if (bFormStatus) {
            if ((role != null) || doit.equals("new_role") || doit.equals("add_new_role")) {

                // set to 0 when the access information of the role could not be shown
                int privilegesVisitedCount = -1;

                String roleNameTmp = "";
                String roleDescTmp = "";

                if (role != null) {
                    role.getRoleId();
                    roleNameTmp = role.getRoleName();
                    roleDescTmp = role.getRoleDesc();

                    // Keeps the stored description for the edit_screens hidden form near the end.
                    roleDescField = roleDescTmp; // for show function
                }

                /*
                 for delete_role, navigate_obgs, view_role, we simply run through the Privilege Groups
                 we need nothing edited
                 add_new will just like ok for edit but should put a new group if name is not null
                */
                if (doit.equals("ok_edit_role") || doit.equals("add_new_role")) {

                    // tmpMRoleName[0] collects the update and apply messages. It starts empty and
                    // is printed only if something was added.
                    String tmpMRoleName[] = new String[1];
                    String tmpMRoleDesc[] = new String[1];
                    boolean bChangesMade = false;

                    tmpMRoleName[0] = "";

                    String mRoleName = "";
                    String mRoleDesc = "";

                    mRoleName = StringUtils.checkString(fzReq.getParameter("mRoleName"), "");
                    mRoleDesc = StringUtils.checkString(fzReq.getParameter("mRoleDesc"), "");

                    // name was changed, save it
                    if ((!mRoleName.equals("")) &&
                        (!mRoleDesc.equals("")) &&
                        ((!roleNameTmp.equals(mRoleName)) || ((!roleDescTmp.equals(mRoleDesc))))) {
                        // name has been changed
                        bChangesMade = true;
                        // The role is updated only when both name and description are non-empty
                        // and at least one differs from the stored values. E.g. an empty posted
                        // description skips the update even if the name changed.
                        roleNameTmp = mRoleName;
                        roleDescTmp = mRoleDesc;
                        GenSecRolRole role1 = new GenSecRolRole();
                        role1.setRoleId(roleID);
                        role1.setRoleName(mRoleName);
                        role1.setRoleDesc(mRoleDesc);
                        role1.setCompanyId(companyID);
                        try {
                            // The update runs in its own transaction, and the modification event
                            // is queued only after the commit returned.
                            ctx.getDBContext().useTransaction();
                            ((ISecurityAccessHandler)ctx.getSecurityContext()).updateRole(role1);
                            ctx.getDBContext().commit();
                            tmpMRoleName[0] += ctx.getMessage(ResourceList.SECURITY_INFO_UPDATED_ROLE, new Object[] {mRoleName, mRoleDesc}).toString();
                            tmpMRoleName[0] += "<br>";
                            // Enqueue the role modification
                            Enqueue.enQueueRoleModified(
                                ctx,
                                ctx.getMessage(ResourceList.SECURITY_INFO_UPDATED_ROLE, new Object[] {mRoleName, mRoleDesc}).toString(),
                                mRoleName);
                        }
                        catch (Exception e) {
                            ctx.getDBContext().rollback();
                            tmpMRoleName[0] += ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_UPDATING_ROLE, new Object[] {mRoleName, mRoleDesc}).toString();
                            tmpMRoleName[0] += "<br>";
                        }
                        finally {
                            ctx.getDBContext().cleanUp();
                        }
                    }

                    // With an action requested, the access handler receives the request, doit,
                    // role id and group id, applies the submitted access settings, and returns
                    // message text for the buffer.
                    if (bDo) {
                        // Applying changes
                        Object args[] = new Object[4];
                        args[0] = fzReq;
                        args[1] = doit;
                        args[2] = new Integer(roleID);
                        args[3] = new Integer(objgroupID);

                        try {
                            // A failure here is shown as an update error with the escaped name and
                            // description, but the messages already collected are still printed
                            // below.
                            tmpMRoleName[0] += SecurityAccessInfoViewHandler.getInstance().handleSecurityAccessInfo(ctx, args);
                        }
                        catch (Exception e) {
                            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SECURITY_ERROR_PROBLEM_UPDATING_ROLE, new Object[] {StringUtils.escapeForHTML(roleNameTmp), StringUtils.escapeForHTML(roleDescTmp)}).toString(), e));
                        }
                    }
                    // show the collected messages
                    if (!tmpMRoleName[0].equals("") && !doit.equals("add_new_role")) {
                        // Shown as one result block, unless in add_new_role mode.
                        out.println(UtilBean.showResult(ctx, tmpMRoleName[0]));
                    }

                }

                // some table stuff
                int cols = 2;
                // Two-column row buffer, reused for each row of the role info table.
                String data[] = new String[cols];
                String attr[] = new String[cols];

                String showHeader = "";

                // We only care about the latest group
                String[][] allGroups = QueryExec.getOrmByRoleId(ctx, roleID, theCompanyID);
                // This is the list of all assigned group ids
                int[] assignedGroupIds = new int[allGroups.length];
                // Column 0 of each row from getOrmByRoleId is an assigned group id, normalized
                // through checkObjectGroupId.
                for (int i = 0; i < allGroups.length; ++i)
                {
                    assignedGroupIds[i] = Checks.checkObjectGroupId(allGroups[i][0]);
                }
                // Get the list of available ids
                GenSecObgObjectGroup[] allObgs =
                    GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
                ArrayList objgList = new ArrayList(allObgs.length);
                // Collects this company's groups that are not assigned to the role. Only the size
                // of this list is used below, to reserve a row for available groups.
                for (int i = 0; i < allObgs.length; ++i)
                {
                    GenSecObgObjectGroup obg = allObgs[i];
                    int objgId = obg.getId();

                    boolean bFound = false;
                    // look if the group id exists or not in assigned ids list
                    for (int j = 0; j < assignedGroupIds.length; ++j)
                    {
                        if (assignedGroupIds[j] == objgId)
                        {
                            bFound = true;
                        }
                    }
                    // If group is not assigned, then add it to the available list
                    if (!bFound)
                    {
                        objgList.add(obg);
                    }
                }

                // 1 header row for the info section
                // add # of rows for assigned groups
                int numRows = 1 + assignedGroupIds.length;
                // also add the available group if any exists
                if (0 != objgList.size())
                {
                    // Row count is one header row, one row per assigned group, and one more when
                    // unassigned groups exist; e.g. 3 assigned groups with some available gives 5.
                    ++numRows;
                }


                // Section titles name the role; new_role switches to the titles for a role without
                // a name yet.
                String infoHeader = ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_INFO_FOR, new Object[] { roleNameField }).toString();
                String objgAssignedTitle = ctx.getMessage(ResourceList.SECURITY_INFO_GROUP_SPECIFIC_ACCESS_FOR, new Object[] { roleNameField }).toString();

                String systemAccessTitle = ctx.getMessage(ResourceList.SECURITY_INFO_SYSTEM_WIDE_ACCESS_FOR, new Object[] { roleNameField }).toString();
                String localeAccessTitle = ctx.getMessage(ResourceList.SECURITY_INFO_LOCALE_ACCESS_FOR, new Object[] { roleNameField }).toString();
                if (doit.equals("new_role")) {
                    infoHeader = ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_INFO_FOR_NEW).toString();
                    objgAssignedTitle = ctx.getMessage(ResourceList.SECURITY_INFO_GROUP_SPECIFIC_ACCESS_FOR_NEW).toString();
                    systemAccessTitle = ctx.getMessage(ResourceList.SECURITY_INFO_SYSTEM_WIDE_ACCESS_FOR_NEW).toString();
                    localeAccessTitle = ctx.getMessage(ResourceList.SECURITY_INFO_LOCALE_ACCESS_FOR_NEW).toString();
                }

                // mTable holds name and description. objgsTable and systemAccessTable start empty
                // and are filled by SecurityAccessInfoView below.
                TableBean mTable = new TableBean(fzReq, ctx, subMenu, infoHeader, 2, null, null, "");

                // Object Group Set-specific Access table
                // add numRows as the total number of privilege group rows will ber added to this table
                TableBean objgsTable = new TableBean(fzReq, ctx, subMenu, objgAssignedTitle, numRows, null, null, "");

                // System-wide Access
                TableBean systemAccessTable = new TableBean(fzReq, ctx, subMenu, systemAccessTitle, 2, null, null, "");

                // The main form posts back to this page. Its hidden doit is the mode that rendered
                // it, and the client functions overwrite it before submitting.
                out.write("\n\n            <form method=\"post\" name=chk_role_privileges_form action=\"");
                out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
                out.write("\" onsubmit='return true'>\n            <input type=hidden name=doit value='");
                out.print(escapeForAttribute(doit));
                out.write("'>\n            <input type=hidden name=obg_id value='");
                out.print(objgroupID);
                out.write("'>\n            ");
                out.print(backLink.getIntoForm());
                out.write("\n            <input type=hidden name=roleIDField value='");
                out.print(roleID);
                out.write("'>\n            <input type=hidden name=roleNameField value='");
                out.print(escapeForAttribute(roleNameField));
                out.write("'>\n\n");

                // First window: Role Name, Role Desc
                data[0] = ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_NAME_LABEL).toString() + "&nbsp;" +
                    ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED,
                                       ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(),
                                       16,
                                       16,
                                       "absmiddle",
                                       0) + "&nbsp: " ;
                // view_role and delete_role show the name as read-only escaped text; every other
                // mode shows an input holding the attribute-escaped name.
                if (doit.equals("view_role") || doit.equals("delete_role")) {
                    data[1] = StringUtils.escapeForHTML(roleNameTmp);
                }
                else {
                    data[1] = "<input class=\"form\" type=text name=mRoleName value = \"" + escapeForAttribute(roleNameTmp) + "\" size=80>";
                }

                mTable.addRow(data);

                data[0] = ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_DESC_LABEL).toString() + "&nbsp;" +
                    ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED,
                                       ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(),
                                       16,
                                       16,
                                       "absmiddle",
                                       0) + "&nbsp;: " ;
                if (doit.equals("view_role") || doit.equals("delete_role")) {
                    data[1] = StringUtils.escapeForHTML(roleDescTmp);
                }
                else {
                    // The textarea content is escaped for HTML, because a description containing a
                    // closing textarea tag would otherwise end the field early.
                    data[1] = "<textarea class=\"form\" name=mRoleDesc rows=5 cols=60>" + StringUtils.escapeForHTML(roleDescTmp) + "</textarea>";
                }

                mTable.addRow(data);

                // Second window: Right now it is a multiple privilege groups.
                // For each privilege group a table inside table is displayed.
                String dataHeader[] = new String[2];

                // we only care about the selected privilege group (not visited privileges)
                int selMode = 1;

                String addFlag = "";

                // The access tables are filled only for a valid group id, and not after a delete
                // confirmation. A failure is logged and sets privilegesVisitedCount to 0, which
                // later blocks the save and locale buttons.
                boolean bCurrentObjg = Checks.isObjectGroupIdValid(objgroupID);
                // fill the group specific and the system wide access tables
                if (!doit.equals("ok_delete_role") && bCurrentObjg)
                {
                    String infoString = "";
                    // The view reads its inputs by position: doit, role id and group id, then the
                    // group table and the system table to fill.
                    Object[] objs = new Object[5];
                    objs[0] = doit;
                    objs[1] = new Integer(roleID);
                    objs[2] = new Integer(objgroupID);
                    objs[3] = objgsTable;
                    objs[4] = systemAccessTable;
                    try {
                        SecurityAccessInfoView.getInstance ().getView(ctx, objs );

                    } catch ( Exception e ) {
                        ( ( Category ) Logger.getLogger( "jsp.role_security_access" ) ).warn( e.toString() );
                        e.printStackTrace();
                        infoString += UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ACG_INFO_NO_VALID_PRIVILEGES_FOR_ROLE).toString());
                        privilegesVisitedCount = 0;
                    }
                    // Cell attributes for the group section; set the same way whether or not the
                    // view loaded.
                    addFlag = "colspan=2 nowrap align=left";


                    if (privilegesVisitedCount == 0) {
                        addFlag = "colspan=2 nowrap align=left";
                    }

                    // write the table which contains screen access and boolean actions in it
                    dataHeader[0] = "nowrap colspan=2 align=center";

                }

                out.write("\n            <input type=hidden name=hasAPrivilege value='");
                out.println(escapeForAttribute(hasAPrivilege));
                out.write("'>\n\n");

                /**
                 * Buttons should go here.
                 */
                // add a delete role button. When clicked, we will re-visit
                // this page and presented with a special page
                if ((doit.equals("delete_role") || doit.equals("ok_delete_role")) && !doit.equals("ok_delete_role")) {
                    // The condition holds only for delete_role, so the delete button appears on
                    // the confirmation view. Clicking it posts ok_delete_role for this role.
                    buttonList.addButton(UtilBean.getSubmitButtonJS(
                        ctx,
                        ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                            "onclick=' ok_delete_role_privileges_form(\"" + roleID + "\", \"" + escapeForAttribute(StringUtils.escapeForJS(roleNameField)) + "\") ; return false'",
                        true,
                        null));
                }

                // Save Role is only offered in edit mode when the user may modify the role
                boolean hasEdit = true;

                // hasChanges needs only a valid group id for new_role, and both a valid role id
                // and group id otherwise. It gates the save buttons and all table output below.
                boolean hasChanges = ((doit.equals("new_role")) ? Checks.isObjectGroupIdValid(objgroupID) : ((Checks.isRoleIdValid(roleID)) && (Checks.isObjectGroupIdValid(objgroupID))));

                // set when the role locales table may be shown
                boolean bRoleLocalesPrivileges = false;

                String roleLocalesUser = "";

                // In edit modes, the save and new-locale-mapping buttons appear only when the user
                // may modify roles, the edited role lacks Admin access, and the access view
                // loaded.
                if ( doit.equals("edit_role") || doit.equals("ok_edit_role") || doit.equals("add_new_role") || doit.equals("delete_role_locale") )
                {
                    // This checks the role being edited, not the current user, for the Admin
                    // access action.
                    boolean userNotAdmin = !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleID, ObjectActionInfo.Admin__access);
                    boolean bModifyRoles = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access) && userNotAdmin ;

                    if ( privilegesVisitedCount != 0 && bModifyRoles && hasChanges )
                    {
                        bRoleLocalesPrivileges = true;

                        roleLocalesUser = ctx.getMessage(ResourceList.ACG_INFO_SAVE_ROLE).toString();
                        hasEdit = true;

                        buttonList.addButton(UtilBean.getSubmitButtonJS(
                                ctx,
                                ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                roleLocalesUser,
                                "onclick=' ok_edit_role_privileges_form(\"" + roleID + "\", \"" + escapeForAttribute(StringUtils.escapeForJS(roleNameField)) + "\", \"" + objgroupID + "\") ; return false'",
                                true,
                                null));

                        buttonList.addButton(UtilBean.getSubmitButtonJS(
                                    ctx,
                                    ctx.getMap(ResourceList.SECURITY_MAP_NEW_LOCALE_ACCESS),
                                    ctx.getMessage(ResourceList.SECURITY_INFO_CREATE_NEW_LOCALE_ACCESS).toString(),
                                    "onclick='submit_role_locales_mapping_form() ; return false'",
                                    true,
                                    null));
                    }
                }
                // new_role gets a save button that submits add_new_role through the client
                // function.
                if( doit.equals("new_role") && hasChanges){

                   roleLocalesUser = ctx.getMessage(ResourceList.ACG_INFO_SAVE_ROLE).toString();
                    hasEdit = true;

                    buttonList.addButton(UtilBean.getSubmitButtonJS(
                            ctx,
                            ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                            roleLocalesUser,
                            "onclick=' new_role_privileges_form() ; return false'",
                            true,
                            null));
                }

                // All tables are written only when hasChanges holds; otherwise the form contains
                // just its hidden fields.
                if ( hasChanges )
                {

                // create the Role Locales Table
                TableBean tbLocales = new TableBean(fzReq, ctx, subMenu, localeAccessTitle , 4, null, null, "");

                // Role attributes whose name begins with ROLE_LOCALES, for this role and company,
                // one per mapping.
                GenSecRatRoleAttributes[] ratRoleAttributesArray = (GenSecRatRoleAttributes[]) QueryExec.getAllRoleLocalesQ(ctx, ctx.getCompanyId(), roleID, "ROLE_LOCALES%").execute(GenSecRatRoleAttributesTable.inst());
                if ( ( ratRoleAttributesArray != null ) && ( ratRoleAttributesArray.length > 0 ) ) {

                    String data1[] = new String[4];
                    /* data 0 -> name of the table-> catalog or catalogHierarchy, data1 -> locales, data2-> Edit, data3-> Delete */
                    // build the table

                    for ( int i = 0; i < ratRoleAttributesArray.length; i++ ) {
                        // A bare ROLE_LOCALES name is the default mapping for all catalogs and
                        // hierarchies. It keeps these defaults: type id -3, id -1, sequence 3 and
                        // no delete button.
                        String objectBeanName = ctx.getMessage(ResourceList.GENERAL_INFO_DEFAULT_FOR_CATALOG_AND_HIERARCHY).toString();
                        // get the name of the catalog/Hierarchy and the number corresponding to it.
                        int dataStringLength = (ratRoleAttributesArray[i].getName()).length();
                        int objectBeanId = -1;
                        int objectTypeInfo = -3;
                        String objectTypeName = ctx.getMessage(ResourceList.ITEM_INFO_ALL).toString();
                        int nextLevelSequence = 3;
                        boolean isEditable = false;
                        // Longer names carry an object. substring(13) drops ROLE_LOCALES plus the
                        // underscore, and character 3 gives the type: CATALOG_42 has A there and
                        // substring(8) gives 42, while CATEGORY_TREE_7 has E and substring(14)
                        // gives 7. A non-numeric id becomes -1.
                        if(dataStringLength > "ROLE_LOCALES".length()){
                            nextLevelSequence = 4;
                            // the part after "ROLE_LOCALES_"
                            String objectId = ( ratRoleAttributesArray[i].getName()).substring(13, dataStringLength);
                            // the fourth character is 'A' for CATALOG_ and 'E' for CATEGORY_TREE_
                            boolean isType = (objectId.charAt(3) == 'A');
                            if(isType){
                                objectBeanId = StringUtils.checkInt(objectId.substring(8, objectId.length()),-1);
                                objectBeanName = ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG).toString() + ":" + ctx.getCatalogMgr().getCatalogNameById(objectBeanId);
                                objectTypeInfo = ObjectTypeInfo.Catalog;
                                objectTypeName = ctx.getMessage(ResourceList.GENERAL_INFO_CATALOG).toString();
                            }
                            else{
                                objectBeanId = StringUtils.checkInt(objectId.substring(14, objectId.length()),-1);
                                objectBeanName = ctx.getMessage(ResourceList.CATALOG_INFO_HIERARCHY).toString() + ":" + ctx.getCatalogMgr().getCategoryTreeNameById(objectBeanId);
                                objectTypeInfo = ObjectTypeInfo.Hierarchy;
                                objectTypeName = ctx.getMessage(ResourceList.CATALOG_INFO_HIERARCHY).toString();
                            }
                        }
                        data1[0] = objectBeanName;                                                // Name of the table -> CATALOG or HIERARCHY
                        data1[1] = ratRoleAttributesArray[i].getAttrValue();                      //Locales
                        // Edit passes type name, type id, object id, current locales and the next
                        // sequence, 3 or 4, to the mapping form.
                        data1[2] = UtilBean.getSubmitButtonJS(
                                        ctx,
                                        ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON),
                                        ctx.getMessage(ResourceList.SECURITY_INFO_EDIT_LOCALES_MAPPING).toString(),
                                        "onclick='submit_role_locales_mapping_form(\"" + objectTypeName + "\",\"" + objectTypeInfo + "\",\"" + objectBeanId + "\",\"" + ratRoleAttributesArray[i].getAttrValue() + "\",\"" + nextLevelSequence + "\") ; return false'",
                                        true,
                                        null);                  //EDIT
                        // Only object-specific mappings can be deleted; the default row gets an
                        // empty cell.
                        if(dataStringLength > "ROLE_LOCALES".length()){
                            data1[3] = UtilBean.getSubmitButtonJS(
                            ctx,
                            ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                            ctx.getMessage(ResourceList.SECURITY_INFO_DELETE_LOCALES_MAPPING).toString(),
                            "onclick='submit_role_locales_delete_form(\"" + roleID + "\",\"" + escapeForAttribute(StringUtils.escapeForJS(roleNameField)) + "\",\"" + objectTypeName + "\",\"" + objectBeanId + "\") ; return false'",
                            true,
                            null);                                                       // Delete Mark
                        }else{
                            data1[3] = "";
                        }
                      tbLocales.addRow(data1);
                    }

                }else{
                    // With no locale records the locale table is not shown, even when the buttons
                    // allow editing.
                    bRoleLocalesPrivileges = false;   // no records present so we set it to false so that display of Table is hindered.
                }

                // Order on the page: role info, group-specific access, system-wide access, then
                // the locale mappings if allowed.
                out.println(mTable.displayTable());

                out.println("<br>");

                out.println(objgsTable.displayTable());

                out.println("<br>");

                out.println(systemAccessTable.displayTable());
                /*---------- Role locales mapping --------------*/

                    if(bRoleLocalesPrivileges){

                       out.println("<br>");

                       out.println(tbLocales.displayTable());

                       out.println("<br>");

                    }

                }

            }
            else {
                out.println(UtilBean.showResult(ctx, (ctx.getMessage(ResourceList.SECURITY_INFO_NOT_VALID_ROLE)).toString()));
            }

        // add another virtual link back to this page for the pages opened from here
        BackLink backLinkNew = backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.SECURITY_INFO_ROLE_SECURITY_ACCESS_MAP).toString(),
        "<input type=hidden name=roleIDField value=" + roleID + ">" +
        "<input type=hidden name=roleNameField value='" + escapeForAttribute(roleNameField) + "'>" +
        "<input type=hidden name=obg_id value=" + objgroupID + ">" +
        "<input type=hidden name=doit value=edit_role>"
        );

        // Hidden forms used by the client functions: the screen access popup, the locale mapping
        // page, and locale deletion back to this page. The first two return through backLinkNew,
        // the deletion form through this page's own back link.
        out.write("\n        </form>\n        <form method=\"post\" name=edit_screens_form action=\"");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
        out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value=''>\n        <input type=hidden name=view_all_screens value=''>\n        ");
        out.print(backLinkNew.getIntoForm());
        out.write("\n        <input type=hidden name=role_id value='");
        out.print(roleID);
        out.write("'>\n        <input type=hidden name=role_name value='");
        out.print(escapeForAttribute(roleNameField));
        out.write("'>\n        <input type=hidden name=role_desc value='");
        out.print(escapeForAttribute(roleDescField));
        out.write("'>\n        </form>\n\n        <form method=\"post\" name=role_locales_mapping_form action=\"");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_MAP_CONTAINER_TO_LOCALES));
        out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value='edit_locales'>\n        ");
        out.print(backLinkNew.getIntoForm());
        out.write("\n        <input type=hidden name=role_bean_id value='");
        out.print(roleID);
        out.write("'>\n        <input type=hidden name=role_bean_name value='");
        out.print(escapeForAttribute(roleNameField));
        // sequence starts at 2. The edit buttons overwrite it with 3 or 4; the new-locale-access
        // button passes no sequence, so it stays 2.
        out.write("'>\n        <input type=hidden name=sequence value='2'>\n        <input type=hidden name=object_type_bean_name>\n        <input type=hidden name=object_type_bean_id>\n        <input type=hidden name=object_bean_id>\n        <input type=hidden name=role_locales>\n        </form>\n\n        <form method=\"post\" name=role_locales_delete_form action=\"");
        out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
        out.write("\" onsubmit='return true'>\n        <input type=hidden name=doit value='delete_role_locale'>\n        ");
        out.print(backLink.getIntoForm());
        out.write("\n        <input type=hidden name=roleIDField value='");
        out.print(roleID);
        out.write("'>\n        <input type=hidden name=roleNameField value='");
        out.print(escapeForAttribute(roleNameField));
        out.write("'>\n        <input type=hidden name=obg_id value='");
        out.print(objgroupID);
        out.write("'>\n        <input type=hidden name=type_name>\n        <input type=hidden name=obj_id>\n        </form>\n\n");

        }

        // paint the scroller
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));

          out.write("\n\n");
          // The button list holds the back link plus whichever buttons this mode added.
          out.print(buttonList);
          out.write("\n");
          out.print(TableBean.displayForm(ctx, fzReq, subMenu));
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n\n<!-- start footer -->\n\n");
          }
          // Closes the body timing section that the header started.
          ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
          out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

          		// Timing errors are printed and swallowed, so they never replace the page.
          		try
        		{
                austinTimer.stop();
                out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");
            	AustinPerformance.update(subMenu,austinTimer.getDiff());
            		}
            	catch(Throwable t)
            	{
                		t.printStackTrace();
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
       }
        catch (Throwable t) {


            // Default error output sends the top window to the static error page. Only when
            // exception_visible is true and ctx.isAustin() holds is the stack trace shown inline
            // instead.
            String errMsg = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                      "</script>\n";

            try {
                // Exceptions of other types than AustinException are also logged with their stack
                // trace.
                if (!(t instanceof AustinException)) {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", t);
                }
                String visible = Configuration.getValue("exception_visible", "");
                if ("true".equals(visible) && ctx.isAustin()) {
                    CharArrayWriter cw = new CharArrayWriter (1000);
                    PrintWriter out1 = new PrintWriter (cw);
                    t.printStackTrace(out1);
                    errMsg = UtilBean.showError(ctx, cw.toString());
                    out1.close();
                }
            } catch (Throwable tt) {
            } finally {
                // Printed in finally, so the user gets the redirect even if building the detailed
                // message failed.
                out.println(errMsg);
            }
        } finally {
            try
            {
                // Ends any open transaction, then writes the performance log in a separate
                // transaction; a failure there is rolled back and logged, and cleanUp runs either
                // way.
                ctx.getDBContext().cleanUp();
                ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            } catch (Throwable e) {
                ctx.getDBContext().rollback();
                e.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", e);
            } finally {
                ctx.getDBContext().cleanUp();
            }
            // unregister this thread
            FuzaoThread.unregisterThread();
        }

            // A forward URL set during this request is followed after the page. Its parameters are
            // appended, e.g. a=1 and b=2 give ?a=1&b=2 in map iteration order, and values are not
            // URL-encoded.
            if (null != ctx
                && null != ctx.getGUIContext()
                && ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer jspForwardQString = new StringBuffer("");

                HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != jspForwardParams && jspForwardParams.size() > 0)
                {

                    int paramCount = 0;

                    Iterator iter = jspForwardParams.entrySet().iterator();
                    while (iter.hasNext())
                    {
                        Map.Entry entry = (Map.Entry)iter.next();
                        String jspForwardKey = (String)entry.getKey();
                        String jspForwardValue = (String)entry.getValue();


                        if (paramCount == 0)
                        {
                            jspForwardQString.append(
                                "?" + jspForwardKey + "=" +
                                jspForwardValue + "");
                        }
                        else
                        {
                            jspForwardQString.append(
                                "&" + jspForwardKey + "=" +
                                jspForwardValue + "");
                        }

                        paramCount++;

                    }


                }

                // The query string is encoded as UTF-8 bytes and read back as ISO8859-1, so each
                // UTF-8 byte of a non-ASCII character becomes one char of the forward URL.
                String jspForwardDestination =
                    ctx.getGUIContext().getJSPForwardURL() +
                    new String(jspForwardQString.toString().getBytes("UTF-8"), "ISO8859-1");

                // Cleared before forwarding, so the same URL is not followed again on a later
                // request.
                ctx.getGUIContext().setJSPForwardURL(null);
                if (true) {
                  // Drops the page already buffered so the forward target renders alone.
                  out.clear();
                  pageContext.forward(jspForwardDestination);
                  return;
                }
            }

          out.write("\n");
          out.write("\n");
          out.write("\n");
    } catch (Throwable t) {
        // Any buffered output is cleared, and the container's page exception handling reports the
        // failure.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases every tag handler still on the stack, then returns the page context to the
      // factory.
      while (!_jspx_q_s.empty()) {
        Tag t = (Tag) _jspx_q_s.pop();
        t.release();
      }
      // The page context is released only if the factory was obtained, which covers failures
      // before the factory lookup.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
