/*
 * Renders the administration page that shows one user's profile, login and password, roles and
 * parent organizations inside a single post form, after checking login and page access.
 * _jspService writes the common page header, the session-timeout scripts and the breadcrumb. It
 * then calls getInitialParameters, which loads request values and the user record into instance
 * fields, and getUserProfileTable and the UserView tables, which draw the body from those fields.
 * Because every request to this instance shares those fields, the body is built inside
 * synchronized(this). Client scripts fill doit and doit2 and post the form to the user-role-map
 * page. Afterwards the page records timing, commits its database context and follows any forward
 * URL set on the GUI context.
 */
package administration;

import com.ibm.ccd.content.common.CategoryTree;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.gui.UserParentOrganizationsTable;
import common.security.gui.UserRoleTable;
import common.security.gui.UserView;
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
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Its non-static fields hold the state of the request being served, and every request this
 * instance handles writes to them.
 */
public class user_view extends HttpJspBase {

/**
 * subMenu identifies this page and selects the URL, title, menu, access check, performance labels
 * and activity-log entry used throughout the request.
 */
static int subMenu = ResourceList.PAGE_OBJ_ADM_USER_VIEW ;

final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/user_view.jsp#1 $";
final static String cvsTagName = "$Name:  $";

static Logger logger = Logger.getLogger("jsp.user_view");

 
  /**
   * These fields are filled by getInitialParameters at the start of each body render and then read
   * by getUserProfileTable and the form-building code in _jspService.
   */
  HttpServletRequest request = null;
  JspWriter out = null;
  AustinContext ctx = null;
  BackLink bl = null;
  String userNameField = null;
  /**
   * This starts as whatever Checks.checkUserId returns for no input, which is the same value the
   * save button code resets to when a new user is being created.
   */
  int userIDField = Checks.checkUserId(null);
  String newUserName = null;
  String newFirstName = null;
  String newLastName = null;
  /**
   * doit selects the display mode (usr_profile, new_user, delete_user, ok_delete_user,
   * save_usr_info and so on), and doit2 carries the sub-mode that the form's scripts post back.
   */
  String doit = null;
  String doit2 = null;
  String hasARole = null;
  StringBuffer backString = null;
  BackLink back_links_user_profile = null;
  /**
   * These hold the loaded user's profile values. They are overwritten only when a user record is
   * found and doit is not ok_delete_user.
   */
  String last_name = "";
  String first_name = "";
  String user_name = "";
  String user_title = "";
  String user_email = "";
  String user_address = "";
  String user_phone = "";
  String user_fax = "";

  /**
   * Both are replaced on each render by the Checks results for the organization_id and
   * organization_tree_id parameters.
   */
  int organization_id = -1;
  int organization_tree_id = -1;

  UserView userView = null; 
  ButtonList buttonList = null;

  /**
   * When version_id is missing or not a number, checkInt leaves this at 999999999. The value is
   * passed to the organizations table for existing users.
   */
  int versionId = 999999999;

  /**
   * This static flag makes _jspx_init run once per class. It is tested both outside and inside the
   * lock in _jspService.
   */
  private static boolean _jspx_inited = false;

  /**
   * Escapes a value for an unquoted HTML attribute. Letters, digits, '_', '-' and '.' pass
   * through, and every other code point becomes a decimal character reference, so "a b" becomes
   * "a&#32;b" and "x'y" becomes "x&#39;y". A null input returns null.
   */
  private static String encodeAttribute(String s)
  {
    if (null == s)
    {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); )
    {
      // The loop walks by code point rather than by char, so a surrogate pair becomes a single
      // reference. For example, U+1F600 gives "&#128512;" and i advances by 2.
      int c = s.codePointAt(i);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')
      {
        sb.appendCodePoint(c);
      }
      else
      {
        sb.append("&#").append(c).append(';');
      }
      i += Character.charCount(c);
    }
    return sb.toString();
  }

  /**
   * Must run before any body rendering in a request. It stores ctx, request and out into fields,
   * resolves which user and mode to show, registers the back link and copies the user's profile
   * values from GenSecScuUserTable.
   */
  private void getInitialParameters(
    AustinContext ctx, HttpServletRequest request, JspWriter out) throws Exception
  {
    this.ctx = ctx;
    this.request = request;
    this.out = out;
    bl = new BackLink(request);
    buttonList = new ButtonList();

    userNameField = StringUtils.checkString(request.getParameter("userNameField"), "");
    
    userIDField = Checks.checkUserId(request.getParameter("userIDField") );

    // "-1" marks a missing doit so the fallbacks below can tell it apart from a real value.
    doit = StringUtils.checkString(request.getParameter("doit"), "-1");
    organization_id = Checks.checkCategoryId(request.getParameter("organization_id"));
    organization_tree_id = Checks.checkCategoryTreeId(request.getParameter("organization_tree_id"));

    versionId =  StringUtils.checkInt(request.getParameter("version_id"), 999999999);
    
    // If no doit parameter arrived, a doit set as a request attribute earlier in the same request
    // is used instead.
    if (doit.equals("-1"))
    {
      doit = StringUtils.checkString((String) request.getAttribute("doit"), "-1");
    }

    // The first time around
    if (doit.equals("-1"))
   {
      doit = "usr_profile";

      userIDField = ((IUserData)ctx.getSecurityContext()).getUserId();
    }

    // If the id is still invalid, both the id and the name are taken from request attributes
    // instead.
    if (!Checks.isUserIdValid(userIDField))
    {
      userNameField = StringUtils.checkString((String) request.getAttribute("userNameField"), "");
      userIDField = Checks.checkUserId( (String) request.getAttribute("userIDField"));

      
    }

    doit2 = StringUtils.checkString(request.getParameter("doit2"), "-1");
    hasARole = StringUtils.checkString(request.getParameter("hasARole"), "");

    // backString holds hidden inputs that recreate this view (user id, name, mode and
    // organization). The BackLink entry carries them so that returning restores the same screen.
    // The request-supplied strings are passed through encodeAttribute, while the ints are written
    // directly.
    backString = new StringBuffer("");
    backString.append("<input type=hidden name=userIDField value="+userIDField+">");
    backString.append("<input type=hidden name=userNameField value="+encodeAttribute(userNameField)+">");
    backString.append("<input type=hidden name=doit value="+encodeAttribute(doit)+">");
    backString.append("<input type=hidden name=organization_tree_id value="+organization_tree_id+">");
    backString.append("<input type=hidden name=organization_id value="+organization_id+">");
    back_links_user_profile = bl.addNewLink(
      Tools.getURL(ctx, subMenu),
      " "+ctx.getMessage(ResourceList.GENERAL_INFO_USER_INFO).toString(),
      backString.toString());
    if (null == doit) {
      doit = (String)request.getAttribute("doit");
    }
    if (null == doit2) {
      doit2 = (String)request.getAttribute("doit");
    }

    // A failed lookup only prints an error message and the page continues. In that case user stays
    // null and the profile fields keep their existing values.
    GenSecScuUser user = null;
    try
    {
      user = GenSecScuUserTable.getById(ctx, userIDField);
    }
    catch (Exception e)
    {
      out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_INFO_COULD_NOT_GET_USER_INFO,
       new Object[]{userIDField+""}).toString()));
    }
    
    // In ok_delete_user mode the profile values are not loaded.
    if (!doit.equals("ok_delete_user") && null != user)
    {
      last_name = user.getLastName();
      first_name = user.getFirstName();
      user_name = user.getUsername();
      user_title = user.getUserTitle();
      user_email = user.getUserEmail();
      user_address = user.getUserAddress();
      user_phone = user.getUserPhone();
      user_fax = user.getUserFax();
    }
    // A new UserView is created on each render and supplies the profile, password, role and
    // organization table renderers.
    userView = new UserView();
  }


  /**
   * Writes the profile table's script and then its HTML. It depends on getInitialParameters having
   * set request, out, ctx, userView, doit and the user id. It re-applies the request-attribute
   * fallbacks when the id is invalid or the name is empty.
   */
  private void getUserProfileTable() throws Exception
  {
  
    if (!Checks.isUserIdValid(userIDField))
    {
      userIDField = Checks.checkUserId((String) request.getAttribute("userIDField"));
    }
    if (null == userNameField || userNameField.equals(""))
    {
      userNameField = (String)request.getAttribute("userNameField");
    }

    out.println(userView.getUserProfileTable().getJS(ctx));
    out.println(userView.getUserProfileTable().
                  getHTML(request, ctx, subMenu, doit, userIDField, 
                  newUserName, newFirstName, newLastName));

  }

	/**
	 * This has an empty body and is called once, guarded by _jspx_inited.
	 */
	public final void _jspx_init() throws JspException {
	}

	/**
	 * Handles each request in this order: page context and no-cache headers, then the session
	 * context bean, the login check, the access check, the header HTML and scripts, and the
	 * breadcrumb. After that come the locked body, the timing script and the footer. The finally
	 * block then cleans up and commits the database context, and any pending forward is followed
	 * last.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{

		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Object page = this;
		JspWriter _jspx_out = null;


		try {
			// The flag is checked outside the lock for speed and again inside it, so two requests
			// arriving together cannot both run _jspx_init.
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
			// The page context gets a session, an 8192-byte buffer and autoflush. The buffer is
			// what lets out.clear() later discard header output that was already written before a
			// forward.
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;
			out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');


		// These headers ask browsers and proxies not to cache the page, so each visit fetches
		// current user data.
		response.setHeader("Pragma","no-cache");
		response.setHeader("Expires", "-1");
		response.setHeader("Cache-Control", "no-cache");


			out.write("\n\n");
			out.write("\n\n");
			// The content type is reset to the configured charset, replacing the ISO-8859-1 value
			// set above. This works because nothing has been committed to the client yet.
			response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
			out.write('\n');
			common.context.AustinContext ctx = null;
			// Locking the session ensures that two concurrent requests in one session do not each
			// create and store their own context bean.
			synchronized (session) {
				ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
				if (ctx == null){
					try {
						ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					} catch (ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}
			out.write('\n');


FuzaoRequest rrequest = new FuzaoRequest(request);
String trigo_login = StringUtils.checkString(rrequest.getParameter("trigo_login"), null);
// A trigo_login parameter makes the context initialize itself from the request before the validity
// check below.
if (null != trigo_login)
{
    ctx.initializeContextFromRequest(rrequest);    
}
// An invalid security context sends the user to the login page. A return URL made of this
// request's URI and query string is kept only when this page is the secure invoker or trigo_login
// was present; otherwise the forward URL is set to null.
if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
{
   String targetURL = null;

   if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
   {
       StringBuffer sb = new StringBuffer();
       sb.append(((HttpServletRequest)rrequest).getRequestURI());
       sb.append("?");
       sb.append(((HttpServletRequest)rrequest).getQueryString());

       targetURL = sb.toString();
   }
   ctx.getGUIContext().setJSPForwardURL(targetURL);
   out.write('\n');
   // The buffered header output is discarded so that the forward can replace the whole response.
   out.clear();
   pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
  return;
}


			try {

				// Registers this page with the thread helper and starts the whole-page timer. The
				// outer finally block ends the timer and calls FuzaoThread.unregisterThread.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

				// noAccess is true only when the user lacks this page's "<pageId>__view" action
				// and the page is none of the exempt pages listed.
				boolean noAccess =
				(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE )
				&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
				&& (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
						ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) )
				&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
				&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
				&& (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
				&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );

				// Pages flagged austin-only are denied when the context's isAustin is false. A
				// denied page whose id does not start with "HELP_" is marked invalid, and the body
				// step then shows a warning instead of the content.
				boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
				if( (noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
				ctx.setValid(false);
				}


				ctx.getGUIContext().setCurrentSubMenu(subMenu);

				// The company id is read here because the activity log below records it when the
				// context isAustin.
				int co = ctx.getCompanyId();


			out.write("\n\n");
			out.write("\n");
			out.write("\n");
			out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
			out.write("\n");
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
			out.write("\n\n<!-- i18n_begin by akeller, 2004-07-19 -->\n");
			out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>	\n<!-- i18n_end by akeller, 2004-07-19 -->\n\n");
			out.write("\n");
			out.write("\n");
 // When GB18030_enabled is "on", the popup cell gets a specific font-family style; otherwise no
 // style is added.
 String font_in_IE = "";
  if ( Configuration.getValue("GB18030_enabled", "off").equals("on") )
   font_in_IE = "style=\"font-family:宋体-18030\"";
 

			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");


// The script defines show(obj), which pops up the selected option text of a select box. It first
// shows the popup at zero size to measure scrollWidth, hides it, and then shows it at the event
// offsets with the measured width and a height of 25. It relies on window.createPopup, an Internet
// Explorer API.
String oPopup = "\n<script language=\"JavaScript\">\n"+
"    var pagectx = new Object();\n"+
"    // i18n_begin by bmoser, 2004-07-12\n"+
"    var oPopup = window.createPopup();\n"+
"function show(obj)\n"+
"{   \n"+
"    \n"+
"    var display='<table><tr><td nowrap "+font_in_IE+" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n"+
"    display+=obj.options[obj.selectedIndex].text;\n"+
"    display+='</td></tr></table>';\n"+
"    oPopup.document.body.innerHTML =display; \n"+
"    var popupBody = oPopup.document.body; \n"+
"    // The following popup object is used only to detect what height the\n"+
"    // displayed popup object should be using the scrollHeight property.\n"+
"    // This is important because the size of the popup object varies\n"+
"    // depending on the length of the definition text. This first\n"+
"    // popup object is not seen by the user.\n"+
"    oPopup.show(0, 0, 0, 25); \n"+
"    var realWidth= popupBody.scrollWidth;\n"+
"    // Hides the dimension detector popup object.\n"+
"    oPopup.hide(); \n"+
"    \n"+
"    var lefter2 = event.offsetY+0;\n"+
"    var topper2 = event.offsetX+0; \n"+
"    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n"+
"}\n"+
"//i18n_end\n"+
"</script>";

 out.print(oPopup);


			out.write('\n');
			out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// This timer measures server time from here to the footer, where its difference is written into
// the page and passed to AustinPerformance.
AustinTimer at = new AustinTimer();

// The locale parameter is split on underscores into language, country and variant, and missing
// parts stay empty. For example, "fr_CA" gives Locale("fr","CA","") and "de" gives
// Locale("de","",""). Tokens after the third are ignored.
if (null != rrequest.getParameter("locale"))
{
    String s = rrequest.getParameter("locale");
    String lang = "";
    String country = "";
    String variant = "";
    StringTokenizer st = new StringTokenizer(s, "_");
    if (st.hasMoreTokens())
    {
      lang = st.nextToken();
      if (st.hasMoreTokens())
      {
        country = st.nextToken();
        if (st.hasMoreTokens())
        {
          variant = st.nextToken();
        }
      }
    }
    ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
}


// Only bit 0 of the user's log flag turns on activity logging, so a flag of 3 logs and 2 does not.
// The row stores the user id, this page and the current time, with company co when isAustin and
// the user's own company otherwise.
if ((1 & (((IUserData)ctx.getSecurityContext()).getLogFlag())) == 1)
{

  int uid = ((IUserData)ctx.getSecurityContext()).getUserId();
  int cid = ctx.isAustin() ? co : 
           ((IUserData)ctx.getSecurityContext()).getCompanyId();
  GenSecLogUseractivityTable.insert(ctx,
                                    new GenSecLogUseractivity(uid, cid, subMenu, new Date()));
}

ctx.getLocalContext().setPage(subMenu);
ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));


// A display_look parameter rebuilds the look before its stylesheet is written below.
if (null != rrequest.getParameter("display_look"))
{
  ctx.getGUIContext().buildLook(rrequest.getParameter("display_look"));
}




			out.write("\n\n<html ");
// Right-to-left locales get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
{
			out.write(" dir=\"RTL\" ");
}
			out.write(">\n<head>\n<title>");
			out.print(Tools.displayTitle(ctx,subMenu));
			out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
			out.print(Const.CHARSET_VALUE);
			out.write("\">\n\n");
			out.print(UtilBean.getHeadFont());
			out.write("\n<script src=\"/js/tools.js\"></script>\n\n");



String menu4_header =
"\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" +
"<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" +
"<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" +
"\n" +
"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n" +
"<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" +
"\n" +
"<script>\n" +
"function nyi() { alert('not yet implemented');}\n" +
"Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" +
"//Menu.prototype.mouseHoverDisabled = true;\n" +
"Menu.prototype.showTimeout = 250;\n" +
"Menu.prototype.closeTimeout = 250;\n" +
"</script>\n\n\n";

			out.write(menu4_header);


			out.write("\n\n");
			out.print(ctx.getGUIContext().getLook().getStyleSheet());
			out.write("\n\n");
			out.print(UtilBean.getAppFont(ctx));
			out.write("\n\n");

 // The session warning comes one sixth of max_inactive_interval seconds before expiry, with a
 // default of 1800 when the setting is missing or not a number. For 1800, warn_seconds is 300, the
 // timers fire at (1800-300)*1000 = 1500000 ms after the last post, and the message states 300/60
 // = 5 minutes.
 int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
 int warn_seconds = max_inactive_interval / 6;

			// Two client paths are used. With IE4, a hidden iframe is the target of
			// reset_session_form. Otherwise, a small popup asks for confirmation and submits a
			// form to /blank.jsp. Each function re-arms itself after a reset, or waits the
			// remaining time when the threshold has not yet been reached.
			out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write(")\n        {\n            if (window.confirm(\"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
new Object[]{(warn_seconds/60)+""}));
			out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
new Object[]{(warn_seconds/60)+""}));
			out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
			out.print((max_inactive_interval-warn_seconds)*1000);
			out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
			out.print(UtilBean.getToolbarPos(ctx));
			out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" ");
			out.write("onload='doInitialStuff();'");
			out.write(">\n");


{

  // Builds the breadcrumb. It starts with the current page name in bold without a link, then walks
  // up the parent menus and puts a linked cell and a separator image in front of the cells built
  // so far. The result reads top menu first and current page last. The top menu shows getName, and
  // the others show their main page name.
  StringBuffer menuHTML = new StringBuffer();
  StringBuffer innerHTML = new StringBuffer();

  TopMenu2 pageMenu = ctx.getMenu(subMenu);
  IColorScheme cs = ctx.getGUIContext().getColorScheme(pageMenu.getColorSchemeName());

  menuHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  // append starting page as first item in menu
  innerHTML.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  innerHTML.append("<b><font color='#111111'>");
  innerHTML.append(pageMenu.getMainPageName(ctx));
  innerHTML.append("</font></b></td>");


  // append all the links
  while (pageMenu.getParentMenu() != null)
  {
    pageMenu = pageMenu.getParentMenu();

    String menuTitle = null;

    if (pageMenu.getParentMenu() == null)
      menuTitle = pageMenu.getName();
    else
      menuTitle = pageMenu.getMainPageName(ctx);

    // The cells built so far are saved, a fresh buffer receives the parent's link and separator,
    // and the saved cells are appended after them, which in effect prepends the parent.
    StringBuffer newInnerHTML = innerHTML;

    innerHTML = new StringBuffer();

    innerHTML.append("<td valign='middle' nowrap style='font-size:7pt'>");
    innerHTML.append("<a target=rightframe href='");
    innerHTML.append(ctx.getPageURL(pageMenu.getMainPageId()));
    innerHTML.append("'><b><font color='#111111'>");
    innerHTML.append(menuTitle);
    innerHTML.append("</font></b></a></td>");

    innerHTML.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");

    innerHTML.append(newInnerHTML);
  }
 
  menuHTML.append(innerHTML);

  menuHTML.append("</tr></table>");

 

			out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// For pages that can be bookmarked, the script walks top.frames[0].frames[0].frames[0], checking
// each level for null, and registers this page with LastVisitedModule as a link escaped for a
// JavaScript string.
if (ctx.getPageAddFlag(subMenu))
{
  String pageLink = new StringBuilder()
                    .append("<a class=popupMenu target=rightframe href=\"")
                    .append(ctx.getPageURL(subMenu))
                    .append("\">")
                    .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                    .append(ctx.getPageTitle(subMenu))
                    .append("</td></a>")
                    .toString();


			out.write("\n   page_bookmark_mylinks_submenu_id = '");
			out.print(ctx.getPageId(subMenu));
			out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
			out.print(subMenu);
			out.write("', '");
			out.print(StringUtils.escapeForJS(pageLink));
			out.write("');\n           }\n        }\n    }\n");

}


			// The breadcrumb HTML is written into the parent window's path_of_active_page element,
			// but only when that element exists.
			out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
			out.print(menuHTML.toString());
			out.write("\";\n    }\n}\n\n</script>\n\n");
			out.println("<input type=hidden name=pageId value='"+subMenu+"'>"); 
			out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>"); 
			ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
			ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
			// A context marked invalid by the access check gets a warning paragraph instead of the
			// body, and the flag is reset to true so it does not carry over to the session's next
			// page.
			if(!ctx.isValid()){
				out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
				out.println("You do not have privilege to access this page.<br>");
				out.println(ctx.getGUIContext().getLook().endParagraph());
				ctx.setValid(true);
			} else {


			// The messages are escaped with escapeForJS because they are placed inside JavaScript
			// string literals.
			out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
			out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
			out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
			out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
			out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

///////////////////////////////////////////////////////////////////////////////////////////////////
// Real content of page goes here
///////////////////////////////////////////////////////////////////////////////////////////////////

			out.write("\n\n");
			out.write("\n\n");
			out.write("\n");
			out.write("\n");

			// modify_usr_profile_form checks four fields and submits with doit=modify_usr_profile.
			// save_usr_info_form adds checks for the password and for at least one role when doit2
			// is add_new_user. It then maps doit2 to doit: usr_profile stays usr_profile,
			// add_new_user stays add_new_user, and anything else becomes save_usr_info, with doit2
			// cleared. ok_delete_user_roles_form copies the passed values into the hidden fields
			// and submits with doit=ok_delete_user.
			out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction modify_usr_profile_form(userIDField)\n{\n  var f = document.usr_info_form;\n\n  var s = \"\"\n    + checkInvalidString(f.user_name, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_USERNAME_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.last_name, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_LAST_NAME_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.first_name, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_FIRST_NAME_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.email, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL_LOWERCASE).toString());
			out.write("\");\n\n  if (s == \"\")\n  {\n    f.doit.value=\"modify_usr_profile\";\n    f.submit();\n    return true;\n  }\n  showFormError(s);\n  return false;\n}\n\n\nfunction save_usr_info_form(userIDField, userNameField)\n{\n  var f = document.usr_info_form;\n  var s = \"\"\n    + checkInvalidString(f.user_name, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_USERNAME_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.last_name, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_LAST_NAME_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.first_name, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_FIRST_NAME_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.email, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_EMAIL_LOWERCASE).toString());
			out.write("\");\n\n  if (f.doit2.value == \"add_new_user\")\n  {\n    s += \"\"\n    + checkInvalidString(f.new_password, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_NEW_PASSWORD_LOWERCASE).toString());
			out.write("\")\n    + checkInvalidString(f.confirm_password, \"");
			out.print(ctx.getMessage(ResourceList.GENERAL_INFO_CONFIRM_PASSWORD_LOWERCASE).toString());
			out.write("\");\n    f.userIDField.value=\"\";\n    f.userNameField.value=f.user_name.value;\n    f.firstNameField.value=f.first_name.value;\n    f.lastNameField.value=f.last_name.value;\n    var cb = f.role_stat;\n    var bRoleSet = false;\n    var role_size = 0;\n    if (cb != null)\n    {\n        if (cb.checked)\n            bRoleSet = true;\n        role_size = cb.length;\n    }\n\n    if (!bRoleSet)\n    for (var ii = 0; ii < role_size; ii ++)\n    {\n        if (cb[ii].checked)\n        {\n            bRoleSet = true;\n        }\n    }\n        if (!bRoleSet)\n            s += \"\" + \"- \" + \"");
			out.print(ctx.getMessage(ResourceList.SECURITY_INFO_ATLEAST_ONE_ROLE).toString());
			out.write("\" + \"\" + \"\\n\";\n  }\n\n  if (f.doit2.value != \"add_new_user\")\n  {\n    f.userIDField.value=userIDField;\n    f.userNameField.value=userNameField;\n  }\n  if (s == \"\")\n  {\n    var chk_pwd = check_reset_password_form(false, f.doit2);\n    if (chk_pwd == false)\n        return false;\n    if (f.doit2.value == \"usr_profile\")\n      f.doit.value = \"usr_profile\";\n    else\n    {\n        if (f.doit2.value == \"add_new_user\")\n            f.doit.value = \"add_new_user\";\n        else\n            f.doit.value = \"save_usr_info\";\n        f.doit2.value = \"\";\n    }\n    f.submit();\n    return true;\n  }\n  showFormError(s);\n  return false;\n}\n\nfunction ok_delete_user_roles_form(userIDField, lastNameField, firstNameField, userNameField, userTitleField, userEmailField, userAddressField, userPhoneField, userFaxField, organizationId)\n{\n  var f = document.usr_info_form;\n  f.doit.value=\"ok_delete_user\";\n  f.userIDField.value=userIDField;\n  f.lastNameField.value=lastNameField;\n  f.firstNameField.value=firstNameField;\n  f.userNameField.value=userNameField;\n  f.userTitleField.value=userTitleField;\n  f.userEmailField.value=userEmailField;\n  f.userAddressField.value=userAddressField;\n  f.userPhoneField.value=userPhoneField;\n  f.userFaxField.value=userFaxField;\n  f.organization_id.value=organizationId;\n\n  f.submit();\n  return true;\n}\n\n</script>\n\n");
			out.write("\n\n\n\n\n\n");

// The lock serializes renders on this instance, because getInitialParameters and
// getUserProfileTable communicate through instance fields that a concurrent request would
// overwrite.
synchronized (this) {
try
{
  // This must come first, because everything below reads the fields it sets.
  getInitialParameters(ctx, rrequest, out);

  // showMessage is a request attribute set earlier in the same request. When it is non-null it is
  // printed above the body.
  String m = (String)rrequest.getAttribute("showMessage");

  ////////////////////////////
  // This is now whether they have modify user privilege
  ////////////////////////////
  boolean bTopAdmin = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
     ObjectActionInfo.Security__modify_users);
  boolean new_user = doit.equals("new_user");
  // is the user to look at subordinate to the logged in user
  boolean isUnderControl = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccessToObjectActionForUser(userIDField,
                     ctx.getCompanyId(), 
                     ObjectActionInfo.Admin__access)  ;
  // without modify privilege, or for a subordinate user, only admins or the user themselves may save
  if (bTopAdmin == false || isUnderControl == true)
  {
     if (((ISecurityAccessHandler)ctx.getSecurityContext()).isAdmin() == true)
     {
       bTopAdmin = true;
     }
     else
     {
       bTopAdmin = (userIDField == ((IUserData)ctx.getSecurityContext()).getUserId());
     }
  }

  // After a save with no message supplied, a default "user info updated" result is shown.
  if (doit.equals("save_usr_info") && StringUtils.isEmpty(m))
  {
        m = UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SECURITY_INFO_USER_INFO_UPDATED).toString());
  }    
  if (null != m)
     out.println(m);

  // 2. Show the user profile table
  if (!doit.equals("ok_delete_user"))
  {
      // Show User profile table
      if (doit.equals("delete_user"))
      {

        out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
            ctx.getMessage(ResourceList.GENERAL_INFO_DELETE_USER).toString(), "" + 
            ctx.getMessage(ResourceList.GENERAL_INFO_SCREEN_BELOW_SHOWS_INFO_USER_DELETED).toString()));
      }
      else if (new_user)
      {
        // For a new user, organization_id must resolve to at least one display path. An empty
        // result throws AustinException, which the catch below turns into the "organization may be
        // deleted" error.
        ArrayList al = new ArrayList(1);
       
        al.add(organization_id+"");

        if (CategoryTree.getDisplayPathsForCategories(ctx, al, 999999999, ctx.getCategoryDisplayPathDelimiter(), "/", "/").size() == 0) 
        {
          throw new AustinException("Invalid Organization ["+organization_id+"]");
        }  

        out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
            ctx.getMessage(ResourceList.GENERAL_INFO_NEW_USER).toString(), "" + 
            ctx.getMessage(ResourceList.GENERAL_INFO_INFO_FOR_NEW_USER).toString()));

        // Setting doit2 to add_new_user makes the form's save script run the password and role
        // checks for a new user.
        doit2 = "add_new_user";
      } 
      else 
      {
        out.println(ctx.getGUIContext().getLook().displayParagraph(subMenu,
          ctx.getMessage(ResourceList.GENERAL_INFO_USER_INFO).toString(), "" + 
          ctx.getMessage(ResourceList.GENERAL_INFO_USER_INFO_GROUPED_MESSAGE).toString()));
      } 

      if (doit.equals("usr_profile"))
      {
        doit2 = "usr_profile";
      }

			// The form posts to the user-role-map page with the #results anchor. doit is left
			// empty for the client scripts to fill, and doit2 is encoded because it can come from
			// the request.
			out.write("\n\n<form method=\"post\" name=usr_info_form action=\"");
			out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP));
			out.write("#results\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=doit2 value='");
			out.print(encodeAttribute(doit2));
			out.write("'>\n<input type=hidden name=userIDField value=");
			out.print(userIDField);
			out.write(">\n<input type=hidden name=lastNameField value=''>\n<input type=hidden name=firstNameField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=userTitleField value=''>\n<input type=hidden name=userEmailField value=''>\n<input type=hidden name=userAddressField value=''>\n<input type=hidden name=userPhoneField value=''>\n<input type=hidden name=userFaxField value=''>\n<input type=hidden name=organization_id value='");
			out.print(organization_id);
			out.write("'>\n<input type=hidden name=organization_tree_id value='");
			out.print(organization_tree_id);
			out.write("'>\n");
			out.print(bl.getIntoForm());
			out.write("\n\n");

        getUserProfileTable();
      
        // 3. Show the users login name and password
      
        if (!doit.equals("ok_delete_user") && !doit.equals("delete_user"))
        {
          out.println(userView.getPasswordTable().getJS(ctx));
          out.println(userView.getPasswordTable().getHTML(rrequest, ctx, subMenu, doit, doit2, userIDField));
        }
 

        // 4. Show the users roles
        UserRoleTable urt = userView.getUserRoleTable();
        out.println(urt.getJS());
        // hasARole is taken from the role table after it is built and is written into a hidden
        // field just before the form closes.
        hasARole = urt.getHasARole();
        out.println(urt.getHTML(rrequest, ctx, subMenu, doit, doit2, userIDField, userNameField));


        // 5. Show the users organizations
        UserParentOrganizationsTable uot = userView.getUserParentOrganizationsTable();

        // A new user is shown the chosen organization and tree. An existing user is shown their
        // parent organizations at versionId.
        if (new_user)
        {
          out.println(uot.getHtmlforNewUser(rrequest, ctx, subMenu, organization_id, organization_tree_id));
        }
        else
        {
          out.println(uot.getHtml(rrequest, ctx, subMenu, userIDField, versionId));

        }
			out.write("\n\n<input type=hidden name=hasARole value='");
			out.print(hasARole);
			out.write("'>\n</form>\n\n\n");
 
      // The back button is always added. The save button is added only for new users when
      // bTopAdmin is set, and the id and name are reset first so the script receives the empty-id
      // value and "".
      buttonList.addButton(ctx, bl);
      if (bTopAdmin && !doit.equals("delete_user") && new_user)
      {
        userIDField = Checks.checkUserId(null);
        userNameField = "";
        buttonList.addButton(UtilBean.getSubmitButtonJS(ctx,
    ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
    ctx.getMessage(ResourceList.SECURITY_INFO_SAVE_CURRENT_USER_INFO).toString(),
    "onclick=' save_usr_info_form(\""+userIDField+"\", \""+userNameField+"\") ; return false'",
    true, null));
      }
  
			out.write("\n\n");
			out.println(ctx.getGUIContext().getLook().getScroller(subMenu,buttonList));
  }

}
catch (AustinException e)
{
  // Only AustinException is handled here. It is logged and shown as the "organization may be
  // deleted" error, while other throwables reach the page-level handler.
  logger.error("error in trace "+e);
  out.println(UtilBean.showError(ctx,
    ctx.getMessage(ResourceList.SECURITY_ERROR_ORGANIZATION_MAY_BE_DELETED).toString()));
}

			out.write("\n\n");
			// This is printed after the catch so that it is written even when an AustinException
			// stopped the body early.
			out.print(buttonList);
			// A hidden form targets the role security access page. It carries the default object
			// group id and the user-profile back link, so the role page can return to this user.
			out.write("\n\n<form method=post name=view_role_form action='");
			out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS));
			out.write("'>\n<input type=hidden name=roleIDField value=''>\n<input type=hidden name=roleNameField value=''>\n<input type=hidden name=doit value=''>\n<input type=hidden name=doit2 value=''>\n<input type=hidden name=obg_id value='");
			out.print(((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId());
			out.write("'>\n");
			out.print(back_links_user_profile.getIntoForm());
			out.write("\n</form>\n\n");
}
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n\n<!-- start footer -->\n\n");
 
}

		}
			// This closes the body timer that was started just before the access warning or the
			// content.
			ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));


			// The client script computes its load time from initialTime, and the server adds its
			// own elapsed milliseconds. A failure in this timing step is only printed, so it
			// cannot break the page.
			out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try {
 at.stop(); 
out.println("sPerformance += \"[Server (ms): "+at.getDiff()+"]\";");
AustinPerformance.update(subMenu, at.getDiff());
} catch(Throwable t) {
t.printStackTrace();
}

			out.write("\n// alert(sPerformance);\n</script>\n\n");


// The look's bottom row closes the visible layout before the body and html tags are closed.
out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));

			out.write("       \n\n</body>\n</html>\n");
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
			out.write('\n');
}
			catch (Throwable t) {
				// For any throwable escaping the page, the default output is a script that sends
				// the top window to the static error page. Throwables other than AustinException
				// are logged. When exception_visible is "true" and the context isAustin, the stack
				// trace is shown instead. Errors during this handling are swallowed, and s is
				// printed either way.
				String s = "<script language=\"JavaScript\">\n"+
				"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
				"</script>\n";
				try {
				if( !(t instanceof AustinException) ) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", t);
				}
				if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() )
				{
				CharArrayWriter caw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);
				s = UtilBean.showError(ctx, caw.toString());
				pw.close();
				}
				} catch(Throwable t1) {
				} finally {
				out.println(s);
				}
			} finally {
				// The database context is cleaned up and the page timer ended. Then a transaction
				// is opened for dumping the performance log and committed, with a rollback if
				// anything fails. The final cleanUp runs in every case.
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

				// This pairs with FuzaoThread.registerJSP at the start of the body, so the thread
				// is unregistered whether the page succeeded or failed.
				FuzaoThread.unregisterThread();

}
// A forward URL set on the GUI context during the request is followed here. Its map entries are
// appended as "?a=1&b=2" in the map's iteration order, with names and values used exactly as
// stored.
if( null !=ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
{
  StringBuffer formParams = new StringBuffer("");
  HashMap m = ctx.getGUIContext().getJSPForwardParams();
  if (null != m && m.size() > 0)
  {         
    Set entrySet = m.entrySet();
    Iterator it = entrySet.iterator();
    int index = 0;
    while (it.hasNext())
    {
      Map.Entry me = (Map.Entry) it.next();
      String name = (String) me.getKey();
      String value = (String) me.getValue();
      if (index == 0)
      { 
        
        formParams.append("?"+name+"="+value+"");
      }
      else
      {
        formParams.append("&"+name+"="+value+"");
      }
      index++;
    }
  }
  // The parameter string's UTF-8 bytes are re-read as ISO8859-1, so each byte becomes one char;
  // "é" (bytes C3 A9) becomes the two chars "Ã©". The forward URL is cleared so that a later
  // request does not repeat it.
  String targetURL = ctx.getGUIContext().getJSPForwardURL() +
    new String(formParams.toString().getBytes("UTF-8"), "ISO8859-1");
  ctx.getGUIContext().setJSPForwardURL(null);
  out.clear();
  pageContext.forward(targetURL);
  return;
}
			out.write('\n');
			out.write('\n');
			out.write("\n\n");
		} catch (Throwable t) {
			// Any throwable from the page body goes here. The writer is restored, buffered output
			// is cleared where a buffer exists, and the page context's exception handling takes
			// over.
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(t);
		} finally {
			// The page context is always released back to the factory, including after a forward
			// or an error.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
