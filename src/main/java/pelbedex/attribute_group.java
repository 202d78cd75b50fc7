/*
 * Serves the HTML page that creates, edits, saves and deletes an attribute collection for the
 * session's company. _jspService finds or creates the session-scoped AustinContext and sends
 * unauthenticated users to the login page. It then checks view access and writes the shared
 * header, breadcrumb and session-timeout script. Next it dispatches on the "doit" parameter to
 * build an IAttrGroup and render its form. doSave validates the name and writes the group inside a
 * transaction, committing only on success. After the body, the DB context is cleaned up, the perf
 * log is dumped in its own transaction, the thread is unregistered, and any forward URL pending on
 * the GUI context is followed.
 */
package pelbedex;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.IAttrGroup;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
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
import common.web.webactions.gen.EditAttributeGroupWA;
import common.web.webobjects.Form;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.RequiredValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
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

/**
 * Page for creating, editing and deleting an attribute collection.
 */
public class attribute_group extends HttpJspBase
{
static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/element/jsp/attribute_group.jsp#1 $";
static final String cvsTagName = "$Name:  $";
/**
 * Set once by the first request after _jspx_init has run; _jspService checks it twice, the second
 * time inside synchronized (this), so concurrent first requests run the init only once.
 */
private static boolean _jspx_inited = false;


  /**
   * Validates and persists the group inside a transaction and returns a localized message for the
   * page to show, whether it succeeded or failed. The group counts as new when its id equals
   * Checks.ATTR_GROUP_ID_DEFAULT_VALUE. Every path that does not reach a successful commit ends
   * with a rollback in the finally block. The caller passes the result straight to
   * UtilBean.showResult.
   */
  private static final String doSave(AustinContext ctx, HttpServletRequest request, IAttrGroup group)
  {
    String ret = null;
    boolean isCreate = (group.getId() == Checks.ATTR_GROUP_ID_DEFAULT_VALUE);
    // Becomes true only after a commit succeeds; the finally block reads it to decide whether to
    // roll back.
    boolean keepChanges = false;
    try
    {
      // The transaction is opened before the name lookup, so the uniqueness check and the save run
      // in the same transaction.
      ctx.getDBContext().useTransaction();

      String name = group.getName();
      // An empty name is refused before any database work; the finally block still calls rollback
      // because keepChanges is false.
      if ("".equals(name))
      {
        ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_NO_NAME_PROVIDED).toString();
      }
      else if (! StringUtils.checkValidChars(name))
      {
        // The forbidden characters are appended to the localized message so the user sees which
        // ones StringUtils.checkValidChars rejects.
        ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_NAME_CANNOT_CONTAIN_CHARACTER).toString() + "[]{}:\\\\/\"'#@<>,*|" + "";
      }
      else
      {
        // getIdByName returns the id that already holds this name, or the default sentinel when no
        // group has it.
        int id = AttrGroup.getIdByName(ctx, name);
        // A create is allowed only when no group holds the name. An update is allowed when the
        // name is free or already belongs to this group. Example: renaming group 7 to a name held
        // by group 9 gives id 9, which is neither 7 nor the sentinel, so an "exists" message is
        // returned and nothing is saved.
        if ((isCreate && id == Checks.ATTR_GROUP_ID_DEFAULT_VALUE) || (!isCreate && (id == group.getId() || id == Checks.ATTR_GROUP_ID_DEFAULT_VALUE)))
        {
          group.save(ctx);
          // Commit comes before keepChanges is set, so an AustinException thrown by the commit
          // still leads to the rollback in finally.
          ctx.getDBContext().commit();

          if (isCreate)
          {
            ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_ATTRIBUTE_COLLECTION_CREATED).toString();
          }
          else
          {
            ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_ATTRIBUTE_COLLECTION_UPDATED).toString();
          }
          keepChanges = true;
        }
        else
        {
          if (isCreate)
          {
            ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_CREATE_ATTRIBUTE_COLLECTION_EXISTS).toString();
          }
          else
          {
            ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_UPDATE_ATTRIBUTE_COLLECTION_EXISTS).toString();
          }
        }
      }
    }
    catch (AustinException ex)
    {
      // Only AustinException is turned into a message here; any other exception propagates to the
      // caller after the finally block has rolled back.
      if (isCreate)
      {
        ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_FAILED_CREATE_ATTRIBUTE_COLLECTION).toString();
      }
      else
      {
        ret = ctx.getMessage(ResourceList.ATTRIBUTE_INFO_FAILED_UPDATE_ATTRIBUTE_COLLECTION).toString();
      }
    }
    finally
    {
      if (!keepChanges)
      {
        ctx.getDBContext().rollback();
      }
    }

    return ret;
  }

  /**
   * Has no body; _jspService calls it once, guarded by _jspx_inited.
   */
  public final void _jspx_init() throws JspException
  {
  }

  /**
   * The page id of this screen. It drives the page URL, the access check, the breadcrumb, perf-log
   * labels, the activity log and the form action.
   */
  static int subMenu = ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP;
  static Logger logger = Logger.getLogger("jsp.attr_group_create");
  /**
   * Handles every request to the page. The outer try/finally builds and releases the page context.
   * For an authenticated user, an inner try/catch/finally renders the page, writes a client-side
   * error script on any Throwable, and always cleans up the DB context and perf log. A pending
   * forward is followed after that.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
JspFactory _jspxFactory = null;
PageContext pageContext = null;
HttpSession session = null;
JspWriter out = null;
JspWriter _jspx_out = null;
Stack _jspx_at_begin = new Stack();

    try {
      // Double-checked guard, so that _jspx_init runs only once even when several requests arrive
      // at the same time.
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // Replaced further down by a content type that uses Const.CHARSET_VALUE; the later call wins
      // because nothing has been sent yet.
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context takes part in the session and uses an 8192-character buffer with
      // autoflush. The later out.clear() calls before a forward depend on that buffer not having
      // been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n ");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n");
      out.write("\n\n\n\n\n\n\n\n");
      out.write("\n\n\n");
      out.write("\n\n\n\n\n\n\n\n\n");

  // All three headers stop the browser from caching this page, so going back after a save or
  // delete fetches the current state again.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

  AustinContext ctx = null;
  // Locking on the session keeps two requests of the same session from each creating and storing
  // their own context.
  synchronized (session)
  {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null)
    {
      try
      {
        // Created through Beans.instantiate with this page's class loader when the session has no
        // context yet.
        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch (ClassNotFoundException exc)
      {
        // This exception is not declared by the method; it is caught by the outermost catch
        // (Throwable) and handed to handlePageException.
        throw new InstantiationException(exc.getMessage());
      }
      catch (Exception exc)
      {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      // Stored back in session scope, so later requests in the same session reuse this context and
      // its state.
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");

  // All later parameter reads go through this wrapper instead of the raw request.
  FuzaoRequest authRequest = new FuzaoRequest(request);
  // A non-null trigo_login is used twice: to reinitialise the context from the request and, if
  // authentication then fails, to keep the current URL as the forward target.
  String trigo_login = StringUtils.checkString( authRequest.getParameter("trigo_login"), null);
  if (null != trigo_login)
  {
    // resets the ctx
    ctx.initializeContextFromRequest(authRequest);
  }

  /*
   * ===========================================================================
   * authenticate the user
   * ===========================================================================
   */

  if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
  {
    // Stays null unless the page is the secure invoker or a login parameter came with the request,
    // so only then does the login flow get a URL to return to.
    String jsp_forward_url = null;

    // Need to be careful here if someone has access to a given page but not
    // another. In reality, if someone has access to one browse/search page,
    // then they will most likely have access other ones too. In order to be
    // sure that there is no problem, we disable forwarding to any page other
    // than those listed below.

    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login != null )
    {
      // Rebuilds the requested URI plus its query string, so the request can be repeated after
      // logging in.
      StringBuffer url = new StringBuffer();
      url.append(authRequest.getRequestURI());
      url.append("?").append(authRequest.getQueryString());
      jsp_forward_url = url.toString();
    }

    // Stored on the GUI context even when null, which replaces any earlier forward target.
    ctx.getGUIContext().setJSPForwardURL(jsp_forward_url);

    out.write('\n');

      // Buffered output is discarded first; forwarding after content had been committed would
      // fail.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN));
      return;

  }
  else
  { try {

    // register this thread for the duration of the request
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

    // The "Page::" marker begun here is ended in the inner finally block, just before the log is
    // dumped.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    boolean isValid = true;

    // Access is checked against the object action "<pageId>__view". The no-privilege and sign-out
    // pages skip the check entirely.
    if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
    {
      isValid = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                  ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+ "__view"));

      if (!isValid)
      {
        // These pages stay viewable even when the view action is denied.
        if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
            subMenu == ResourceList.PAGE_OBJ_RENDERER ||
            subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
            subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
        {
          isValid = true;
        }
      }
    }
    // True when the page is flagged for Austin users only and the current user is not one.
    boolean is_austin_page_with_external_user =
            ( (ctx.getPageAustinOnlyFlag(subMenu) &&
               ! ctx.isAustin() )
              ? true : false );
    if( isValid == false ||
        is_austin_page_with_external_user )
    {
      String pageId = ctx.getPageId(subMenu);
      // A page id that starts with "HELP_" keeps ctx valid even when access was denied.
      boolean inside_help_page = pageId.indexOf("HELP_") == 0;
      if( ! inside_help_page )
      {
        // users without access may still view help pages
        ctx.setValid(false);
      }
    }
    // A final copy of the page id; it is the value passed to menus, logging, the breadcrumb and
    // the performance statistics below.
    final int covered_subMenu = subMenu;
    ctx.getGUIContext().setCurrentSubMenu(covered_subMenu);
    int company_id = ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write(" \n");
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
      out.write("\n\n<!-- i18n_begin by mkoval, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by mkoval, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');

  String fontStyle = "";
  // When the GB18030_enabled setting is "on", a font-family style is inserted into the tooltip
  // markup of the show() script below; otherwise nothing is inserted.
  if( Configuration.getValue("GB18030_enabled", "off").equals("on") )
  {
      fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
  }

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show() writes the selected option's text into a popup, opens it once at zero size to
      // measure scrollWidth, then reopens it at the event offset with that width.
      out.write("\n<script language=\"JavaScript\">\n" + 
		      "    var pagectx = new Object();\n" + 
		      "    // i18n_begin by tbrenner, 2004-07-12\n" + 
		      "    var oPopup = window.createPopup();\n" + 
		      "function show(obj)\n" + 
		      "{   \n" + 
		      "    \n" + 
		      "    var display='<table><tr><td nowrap ");
out.print(fontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n" + 
		      "    display+=obj.options[obj.selectedIndex].text;\n" + 
		      "    display+='</td></tr></table>';\n" + 
		      "    oPopup.document.body.innerHTML =display; \n" + 
		      "    var popupBody = oPopup.document.body; \n" + 
		      "    // The following popup object is used only to detect what height the\n" + 
		      "    // displayed popup object should be using the scrollHeight property.\n" + 
		      "    // This is important because the size of the popup object varies\n" + 
		      "    // depending on the length of the definition text. This first\n" + 
		      "    // popup object is not seen by the user.\n" + 
		      "    oPopup.show(0, 0, 0, 25); \n" + 
		      "    var realWidth= popupBody.scrollWidth;\n" + 
		      "    // Hides the dimension detector popup object.\n" + 
		      "    oPopup.hide(); \n" + 
		      "    \n" + 
		      "    var lefter2 = event.offsetY+0;\n" + 
		      "    var topper2 = event.offsetX+0; \n" + 
		      "    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n" + 
		      "}\n" + 
		      "//i18n_end\n" + 
		      "</script>\n" + 
		      "\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Stopped near the end of the page; getDiff then supplies the server time that is written into
  // sPerformance and passed to AustinPerformance.update.
  AustinTimer perfTimer = new AustinTimer();


  // The locale parameter is split on underscores into language, country and variant. Example:
  // "en_US" gives ("en","US",""); "fr" gives ("fr","",""). Missing parts stay empty strings.
  String p_locale = (String)authRequest.getParameter("locale"); 
  if(p_locale != null)
  {
     StringTokenizer strToken = new StringTokenizer(p_locale, "_");
     String lang = "",country ="", variant="";
	
	 if(strToken.hasMoreTokens())
	 {
        lang= (String)strToken.nextToken();
        if(strToken.hasMoreTokens())
        {
           country = (String)strToken.nextToken();
           if(strToken.hasMoreTokens())
           variant = (String)strToken.nextToken();
        }
     }
     
     ctx.getLocaleContext().setLocale(new Locale(lang, country,variant));    	 
  }

  // Only bit 1 of the user's log flag turns on activity logging. Example: a flag of 3 logs
  // (3&1=1), while a flag of 2 does not.
  if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
  {
    int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
    int cid = company_id;
    // Users who are not Austin users are logged under their own company id instead of the
    // context's company id.
    if (!ctx.isAustin())
    {
      cid = ((IUserData)ctx.getSecurityContext()).getCompanyId();
    }
    GenSecLogUseractivityTable.insert(ctx,
        new GenSecLogUseractivity(userId, cid, covered_subMenu, new Date()));
  }

  ctx.getLocalContext().setPage(covered_subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // A display_look parameter rebuilds the GUI look before any of its style output is written.
  if (null != authRequest.getParameter("display_look"))
  {
    ctx.getGUIContext().buildLook(authRequest.getParameter("display_look"));
  }

      out.write("\n\n<html ");

  // For bidirectional locales the html element gets dir="RTL".
  if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
  {

      out.write(" dir=\"RTL\" ");

  }

      out.write(">\n" + 
		      "<head>\n" + 
		      "<title>");
out.print( Tools.displayTitle(ctx, covered_subMenu) );
      out.write("</title>\n" + 
		      "<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
      out.write("\">\n" + 
		      "\n");
out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n" + 
		      "\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" + 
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
		      "</script>\n" + 
		      "\n" + 
		      "\n");
      out.write('\n');
      out.write('\n');
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.write('\n');
out.print( UtilBean.getAppFont(ctx) );
      out.write('\n');
      out.write('\n');

// The session timeout comes from configuration in seconds, with 30*60 as the fallback passed to
// checkInt. The warning margin is one sixth of it. Example: 1800 s gives a margin of 300 s, a
// prompt after (1800-300)*1000 = 1,500,000 ms, and a message that says 300/60 = 5 minutes.
int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
int margin = max_inactive_interval / 6;

      out.write('\n');
      // The script re-arms its timer with whatever time is left, measured from getLastPostTime.
      // Once the threshold passes, it asks the user and submits a small form to /blank.jsp to keep
      // the session alive. IE4 submits through a hidden iframe; other browsers use a popup window
      // that writes and submits its own form.
      out.write("<script language=\"JavaScript\">\n" + 
		      "\n" + 
		      "\n" + 
		      "    setLastPostTime();\n" + 
		      "    function resetTrigoSessionIE4()\n" + 
		      "    {\n" + 
		      "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" + 
		      "        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write(")\n" + 
		      "        {\n" + 
		      "            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
            new Object[] {margin/60 + ""}));
      out.write("\"))\n" + 
		      "            {\n" + 
		      "                var f = document.reset_session_form;\n" + 
		      "                f.submit();\n" + 
		      "                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write(");\n" + 
		      "            }\n" + 
		      "        }\n" + 
		      "        else\n" + 
		      "        {\n" + 
		      "            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write("-timeSinceLastPost);\n" + 
		      "        }\n" + 
		      "    }\n" + 
		      "\n" + 
		      "    function resetTrigoSessionPopup(a) {\n" + 
		      "        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n" + 
		      "        if (timeSinceLastPost >= ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write(")\n" + 
		      "        {\n" + 
		      "            h = 100;\n" + 
		      "            w = 100;\n" + 
		      "            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n" + 
		      "            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n" + 
		      "            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n" + 
		      "                \n" + 
		      "            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n" + 
		      "            reset_session_window.document.writeln('<html><body>');\n" + 
		      "            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n" + 
		      "            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n" + 
		      "            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                new Object[] {margin/60 + ""}));
      out.write("\"))');\n" + 
		      "            reset_session_window.document.writeln('    {');\n" + 
		      "            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n" + 
		      "            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write(");');\n" + 
		      "            reset_session_window.document.writeln('    }');\n" + 
		      "            reset_session_window.document.writeln('<\\/script>');\n" + 
		      "            reset_session_window.document.writeln('</body></html>');\n" + 
		      "            reset_session_window.close();\n" + 
		      "        }\n" + 
		      "        else\n" + 
		      "        {\n" + 
		      "            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write("-timeSinceLastPost);\n" + 
		      "        }\n" + 
		      "    }\n" + 
		      "\n" + 
		      "    if (IE4)\n" + 
		      "    {\n" + 
		      "        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n" + 
		      "        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n" + 
		      "        document.writeln(\" action='/blank.jsp'></form>\");\n" + 
		      "        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write(");\n" + 
		      "    }\n" + 
		      "    else\n" + 
		      "    {\n" + 
		      "        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (max_inactive_interval - margin) * 1000 );
      out.write(");\n" + 
		      "    }\n" + 
		      "</script>\n" + 
		      "\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write('\n');
out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n" + 
		      "\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
      out.write("\n" + 
		      "<style type=\"text/css\">\n" + 
		      ".coolButton\t{width: 20; height: 20; margin: 1px;}\n" + 
		      "</style>\n" + 
		      "\n" + 
		      "</head>\n" + 
		      "\n" + 
		      "<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
	TopMenu2 active_menu2 = null;
  StringBuffer sbPathOfActivePage = new StringBuffer();
  
  StringBuffer sbNode = new StringBuffer(); 
  
  // Builds the breadcrumb: it starts with the current menu's main page name and then walks up the
  // parent chain, putting each parent in front of what has been built so far.
  active_menu2 = ctx.getMenu(covered_subMenu);
  IColorScheme scheme = ctx.getGUIContext().getColorScheme(active_menu2.getColorSchemeName());

  sbPathOfActivePage.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> " );

	//==== to add the current page
  sbNode.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  sbNode.append("<b><font color='#111111'>");
  sbNode.append(active_menu2.getMainPageName(ctx));
  sbNode.append("</font></b></td>" );    
  
	//==== to prepend each parent menu up to the root
  while( active_menu2.getParentMenu() != null )
  {
  	// Example: for root R, parent M and current page C, the first pass gives "M sep C" and the
  	// second gives "R sep M sep C".
  	active_menu2 = active_menu2.getParentMenu();
  	
  	// The root menu, which has no parent, shows its own name; every other level shows its main
  	// page name.
  	String pageName = null == active_menu2.getParentMenu() 
  		? active_menu2.getName()
  		: active_menu2.getMainPageName(ctx);
  	
  	// The previous cells are kept and appended after the new link and separator, which puts each
  	// parent in front of them.
  	StringBuffer sbNodePre = sbNode;
  	sbNode = new StringBuffer();
  	sbNode.append("<td valign='middle' nowrap style='font-size:7pt'>");
  	sbNode.append("<a target=rightframe href='");
    sbNode.append(ctx.getPageURL(active_menu2.getMainPageId()));
  	sbNode.append("'><b><font color='#111111'>");
  	sbNode.append(pageName);
  	sbNode.append("</font></b></a></td>" );
  	
  	// add the separator
  	sbNode.append( "<td valign='middle'>" + scheme.getSeparatorImgTag(ctx) + "</td>" );
  	
  	sbNode.append(sbNodePre);
  }
  
  sbPathOfActivePage.append(sbNode);
  sbPathOfActivePage.append("</tr></table>");
 
 
      out.write("\n" + 
		      "\n" + 
		      "<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n" + 
		      "\n");
      out.write("<script language='JavaScript'>\n" + 
		      "\n" + 
		      "var page_bookmark_mylinks_extra = '';\n" + 
		      "var page_bookmark_mylinks_title = '';\n" + 
		      "var page_bookmark_mylinks_submenu_id = '';\n");
 
  // Pages whose add flag is set register a link in the left frame's LastVisitedModule list. The
  // script checks for each nested frame and for the object, and does nothing if any of them is
  // missing.
  if(ctx.getPageAddFlag(subMenu))
  { 
    // link added to the last visited module list
    String t_mylinks_extra =
      "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) +
      "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
      ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
      out.write("';\n" + 
		      "   var trigoframe = top.frames[0];\n" + 
		      "    if (trigoframe != null)\n" + 
		      "    {\n" + 
		      "        var contentframe = trigoframe.frames[0];\n" + 
		      "        if (contentframe != null)\n" + 
		      "        {\n" + 
		      "           var leftfrm = contentframe.frames[0];\n" + 
		      "           if (leftfrm != null\n" + 
		      "               && leftfrm.LastVisitedModule != null\n" + 
		      "               && leftfrm.LastVisitedModule.instance != null)\n" + 
		      "           {\n" + 
		      "               leftfrm.LastVisitedModule.instance.addLink('");
out.print(covered_subMenu);
      out.write("', '");
out.print(StringUtils.escapeForJS(t_mylinks_extra));
      out.write("');\n" + 
		      "           }\n" + 
		      "        }\n" + 
		      "    }\n");
 }
 
      // The breadcrumb table is written into the parent document's path_of_active_page element, if
      // that element exists.
      out.write("\n" + 
		      "\n" + 
		      "if (window.parent)\n" + 
		      "{\n" + 
		      "    if (window.parent.document.getElementById(\"path_of_active_page\"))\n" + 
		      "    {\n" + 
		      "        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sbPathOfActivePage.toString());
      out.write("\";\n" + 
		      "    }\n" + 
		      "}\n" + 
		      "\n" + 
		      "</script>\n" + 
		      "\n");
// Both hidden fields are written before the details form is opened, so they are not part of its
// submission.
out.println("<input type=hidden name=pageId value='" + covered_subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
 
  // The header timer ends here and the body timer starts; the body timer ends after the else
  // branch.
  ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
  ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


    // if not valid then it's an invalid access
    if (!ctx.isValid())
    {
      // The warning text is written in English rather than taken from the resource list.
      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      // ctx lives in the session, so the flag is reset here; otherwise a denied page would mark
      // the following requests as invalid too.
      ctx.setValid(true);
    }
    else
    {

      // The two messages are escaped with escapeForJS because they are embedded inside
      // double-quoted JavaScript strings.
      out.write("\n" + 
		      "\n" + 
		      "<script>\n" + 
		      "function smartrenderer()\n" + 
		      "{\n" + 
		      "  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n" + 
		      "  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n" + 
		      "  return this;\n" + 
		      "}\n" + 
		      "\n" + 
		      "var  SMARTRENDERER = smartrenderer();\n" + 
		      "</script>\n");
      out.write("\n<!--i18n_begin by rsolano, 2004-07-17 -->\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Passes the GB18030 setting to the client scripts as a string variable.
      out.write("\n\n<script>\n" + 
		      "var GB18030_enabled='");
out.print(Configuration.getValue("GB18030_enabled", "off"));
      out.write("';\n" + 
		      "//to pass this setting to AttributePicker.js\n" + 
		      "</script>\n" + 
		      "\n<script src=\"/js/includefiles/js/AttributeGroup_js_include.jsp\"></script>\n" + 
		      "<script src=\"/js/includefiles/js/AttributePicker_js_include.jsp\" ></script>\n" + 
		      "<script src=\"/js/includefiles/js/DataModelSearchForm_js_include.jsp\" ></script>\n" + 
		      "<script src=\"/js/includefiles/js/DataModelSearchFormLeftNav_js_include.jsp\" ></script>\n" + 
		      "<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\" ></script>\n" + 
		      "<script src=\"/js/includefiles/js/utils_js_include.jsp\" ></script>\n" + 
		      "<script src=\"/js/includefiles/js/tools_js_include.jsp\" ></script>\n" + 
		      "<script src=\"/js/includefiles/js/ResultPager_js_include.jsp\" ></script>\n" + 
		      "\n<!--i18n_end                            -->\n" + 
		      "\n");
      out.write("<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n" + 
		      "<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n" + 
		      "<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n" + 
		      "\n" + 
		      "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/css/pa_prof.css\" />\n" + 
		      "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n" + 
		      "<link type=\"text/css\" rel=\"StyleSheet\" href=\"/js/catalogExplorer.css\" />\n" + 
		      "\n" + 
		      "\n" + 
		      "<script>\n" + 
		      "Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n" + 
		      "</script>\n" + 
		      "\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n<script src=\"/js/tools.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/modules/utils.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/modules/Module.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/AttributePicker.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/AttributeGroup.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/ResultPager.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/DataModelSearchForm.js\"></script>\n" + 
		      "<script language=\"JavaScript\" src=\"/js/DataModelSearchFormLeftNav.js\"></script>\n" + 
		      "\n");
 
String     doit = null;
IAttrGroup attr_grp = null;
String id         = null;



  // The button bar always starts with the back link built from the request; the form also carries
  // it through a post.
  BackLink back_link = new BackLink(authRequest);
  
  ButtonList buttons = new ButtonList();
  buttons.addButton(ctx, back_link);

    // A missing doit or "new" gives a blank group that carries the default id and the GENERAL
    // type. Any value not handled here leaves attr_grp null, so only the buttons and scripts are
    // written.
    doit = authRequest.getParameter("doit");
    if (doit == null || doit.equals("new"))
    {
      attr_grp = new AttrGroup(ctx.getCompanyId(), Checks.ATTR_GROUP_ID_DEFAULT_VALUE, "", AttributeGroupTypeEnum.GENERAL_ENUM, "");
    }
    else if (doit.equals("save"))
    {
      // Rebuilds the group from the posted form fields, so after saving, the form shows what was
      // submitted.
      String nm = authRequest.getParameter("grp_name");
      String dc = authRequest.getParameter("grp_desc");
      AttributeGroupTypeEnum tp = AttributeGroupTypeEnum.getEnumFromDbName(authRequest.getParameter("grp_type"));
      Set locs = LocaleUtils.getLocalesFromCSVLocaleString(LocaleUtils.getSelectedLocales(authRequest));
      id = authRequest.getParameter("grp_id");

      // Integer.parseInt throws when grp_id is missing or not a number; the inner catch
      // (Throwable) then writes the error-page redirect script.
      attr_grp = new AttrGroup(ctx.getCompanyId(), Integer.parseInt(id), nm, tp, dc);
      attr_grp.setLocales(locs);

      // The save and its result message are written before the form, so the form below shows the
      // group as it was posted.
      out.println(UtilBean.showResult(ctx, doSave(ctx, authRequest, attr_grp)));
    }
    else if (doit.equals("delete"))
    {
      id = authRequest.getParameter("grp_id");
      // The delete runs in its own transaction. An AustinException shows the failure message and
      // rolls back; any other exception reaches the page's catch (Throwable).
      int grp_id = Integer.parseInt(id);

      try
      {
        ctx.getDBContext().useTransaction();
        AttrGroup.delete(ctx, grp_id);
        ctx.getDBContext().commit();

        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ATTRIBUTE_INFO_DELETED_ATTRIBUTE_COLLECTION).toString()));
      }
      catch(AustinException ex)
      {
        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ATTRIBUTE_INFO_FAILED_DELETE_ATTRIBUTE_COLLECTION).toString()));
        ctx.getDBContext().rollback();
      }
    }
    else if (doit.equals("edit"))
    {
      // The web action reads the group id from the request; the group is then loaded from the
      // database by that id.
      EditAttributeGroupWA wa = new EditAttributeGroupWA(ctx, authRequest);
      attr_grp = AttrGroup.getById(ctx, wa.getAttrGroupId());
    }

    if (attr_grp != null)
    {
      String  grp_name = attr_grp.getName();
      String  grp_desc  = attr_grp.getDescription();
      AttributeGroupTypeEnum    grp_type = attr_grp.getType();

      Form details_form = new Form(ctx, "details");

      // The name control is required and limited to 33 characters. Its validator goes into
      // details_form, whose generated script is written next.
      TextInputCtrl nameText = new TextInputCtrl(ctx, "grp_name", grp_name);
      nameText.addValidator(new RequiredValidator(
                        nameText,
                        ctx.getMessage(ResourceList.NODE_ERROR_NO_VALUE_FOR_NAME).toString()));
      nameText.setMaxLength(33);
      details_form.addCtrl(nameText);
 
      out.write("\n<script>\n");
// The validation script is written before the form, so its functions already exist when the form's
// onsubmit runs.
out.print( details_form.getJSValidationCode() );
      out.write("\n</script>\n");

      // One length is used for the maximum length, the field size and the number appended to the
      // description label, which closes with ")".
      int desc_length = 2000;
      TextInputCtrl descText = new TextInputCtrl(ctx, "grp_desc", grp_desc);
      descText.setMaxLength(desc_length);
      descText.setLength(desc_length);

      SelectInputCtrl typeDropDown = AttributeGroupTypeEnum.newDropDown(ctx,"grp_type");
      typeDropDown.setValue(grp_type.db);
      // An existing group's type cannot be changed, so the dropdown is disabled for it. Browsers
      // do not submit disabled fields, which is why a hidden grp_type field is added later.
      if (attr_grp.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE)
      {
          typeDropDown.setDisabled(true);
      }

      String localeCtrl = LocaleUtils.getLocaleSelectionControl(
                                                ctx,
                                                ((ISecurityAccessHandler)ctx.getSecurityContext()).getCompanyLocales(),
                                                AttrGroup.getLocalesFromDb(ctx, attr_grp.getId(), 999999999),
                                                "details");

      // A two-column table, 600 pixels wide, titled with the attribute collection label.
      TableBean tb = new TableBean(authRequest, ctx, covered_subMenu, ctx.getMessage(ResourceList.ATTRIBUTE_INFO_ATTRIBUTE_COLLECTION).toString() , 2, new String[0], null, "width='600'");

      tb.addRow(new String[] {ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString() + " "
		                                + ctx.getImageString(ResourceList.SPECS_IMAGE_NODE_ATTRIB_REQUIRED,
		                                                                ctx.getMessage(ResourceList.CATEGORY_INFO_REQUIRED).toString(),
		                                                                16,16,"absmiddle", 0),
                                                                nameText.toString()});

      tb.addRow(new String[] {ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
                                                                typeDropDown.toString()});

      tb.addRow(new String[] {ctx.getMessage(ResourceList.ATTRIBUTE_INFO_DESCRIPTION).toString() + desc_length + ")",
                                                                descText.toString()});

      // Locale restrictions and the attribute picker are shown only for saved groups whose name
      // does not contain "[*]".
      if (attr_grp.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE
          && attr_grp.getName().indexOf("[*]") == -1 )
      {
          tb.addRow(new String[] {ctx.getMessage(ResourceList.ATTRIBUTE_INFO_LOCALE_RESTRICTIONS).toString(),
                                                                    localeCtrl},
                    null, null, false, null, null, true,
                    ctx.getMessage(ResourceList.ATTRIBUTE_INFO_LOCALE_RESTRICTIONS).toString()
                    );

          // Creates the client-side AttributeGroup object for this id and writes it into the page.
          // The attrGroup variable must exist before the picker script below registers it as a
          // listener.
          String picker_script = "<script>" +
                                 "var attrGroup = new AttributeGroup(" + attr_grp.getId() + ")" +
                                 ";document.writeln(attrGroup)" +
                                 ";attrGroup.init()" +
                                 ";</script>";

          tb.addRow(new String[] {ctx.getMessage(ResourceList.ATTRIBUTE_INFO_SELECTED_SPECS).toString(),
                                   picker_script});
      }

      // The form posts back to this page with doit=save; the del() script changes doit to "delete"
      // before submitting.
      out.write("<form name='details' method='post' action='"+Tools.getURL(ctx, subMenu)+"' onsubmit='if(check_details()){this.submit();}'>\n");
      out.write("<input type='hidden' name=doit value='save'>\n");
      // For a new group this carries the default sentinel id, which doSave uses to tell a create
      // from an update.
      out.write("<input type='hidden' name=grp_id value='"+attr_grp.getId()+"'>\n");
			if(typeDropDown.isDisabled())
			{
			 	// Restores grp_type in the post, because the disabled dropdown itself is not
			 	// submitted.
			 	out.write("<input type=hidden name='grp_type' value='"+attr_grp.getType().db+"'>");
			}
      out.write(back_link.getIntoForm());
      out.write(tb.displayTable());
      out.write("</form>\n");

      if (attr_grp.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE
          && attr_grp.getName().indexOf("[*]") == -1 )
      {
        // The picker is given the group id as context and registers attrGroup, which the table
        // above has already created, as its listener. It is initialised right away.
        out.write("\n" + 
		      "<table cellspacing='0' cellpadding='0' width='600' border='0'>\n" + 
		      "  <tr>\n" + 
		      "    <td>\n" + 
		      "\n" + 
		      "<p>\n" + 
		      "<script>\n" + 
		      "        var locales = \"\";\n" + 
		      "\n" + 
		      "        var picker = new AttributePicker();\n" + 
		      "        picker.setContext(\"attr_group\", [\"attr_group_id\", ");
out.print( attr_grp.getId() );
      out.write("]);\n" + 
		      "        picker.addListener(attrGroup);\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n        var subModule = new SubModule(ATTRIBUTEGROUP.ATTRIBUTE_PICKER_JS, picker, \"");
out.print(ctx.getImageString(ResourceList.SPECS_IMAGE_ATTR_PICKER_HEADER_ICON,22,18,0));
      out.write("\", true);\n");
      out.write("\n" + 
		      "        document.writeln(subModule);\n" + 
		      "        // Need to init the attribute picker. This used to be done in the expand method.\n" + 
		      "        // This method is no longer called as the attribute picker is called expanded.\n" + 
		      "        picker.init();\n" + 
		      "</script>\n" + 
		      "\n" + 
		      "\n" + 
		      "    </td>\n" + 
		      "  </tr>\n" + 
		      "</table>\n" + 
		      "\n");
      }

      // A name containing "[*]" gets no commit button; the delete button additionally requires a
      // saved group.
      if( attr_grp.getName().indexOf("[*]") == -1 )
      {
      buttons.addButton(
              UtilBean.getSubmitButtonJS(
                      ctx,
                      ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                      "onclick='save(); return false;'",
                      true,
                      null ) );
      }          

      if (attr_grp.getId() != Checks.ATTR_GROUP_ID_DEFAULT_VALUE
          && attr_grp.getName().indexOf("[*]") == -1 )
      {
        buttons.addButton(
            UtilBean.getSubmitButtonJS(
                  ctx,
                  ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                  "onclick='del(); return false;'",
                  true,
                  null));
      }
    } /*end of if attr_grp != null*/

    // The scroller and the button list are written whether or not a group was loaded.
    out.println(ctx.getGUIContext().getLook().getScroller(
    		covered_subMenu, buttons));
    out.println(buttons);

       // save() runs the form's onsubmit handler, which submits only when check_details() returns
       // true; del() skips validation.
       out.write("\n" + 
		      "\n" + 
		      "<script>\n" + 
		      "\n" + 
		      "    function del()\n" + 
		      "    {\n" + 
		      "        document.details.doit.value='delete';\n" + 
		      "        document.details.submit();\n" + 
		      "    }\n" + 
		      "    function save()\n" + 
		      "{\n" + 
		      "    document.details.onsubmit();\n" + 
		      "}\n" + 
		      "</script>\n" + 
		      "\n" + 
		      "\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- start footer -->\n\n");

  }// else valid

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time is measured from initialTime, which was set by the earlier inline scripts.
      out.write("\n\n<script>\n" + 
		      "if (null != initialTime)\n" + 
		      "{\n" + 
		      "  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n" + 
		      "}\n");
 
// Performance timers (end)
try {
  // Any failure while timing is printed and swallowed, so the footer and the rest of the page are
  // still written.
  perfTimer.stop();
  out.println("sPerformance += \"[Server (ms): " + perfTimer.getDiff() + "]\";");
  AustinPerformance.update(covered_subMenu, perfTimer.getDiff());
}
catch (Throwable t)
{
  t.printStackTrace();
}


      out.write("\n" + 
		      "// alert(sPerformance);\n" + 
		      "</script>\n" + 
		      "\n");
out.println( ctx.getGUIContext().getLook().displayBottomRow(covered_subMenu));
      out.write("       \n\n</body>\n</html>\n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n");

  }
  catch (Throwable e)
  {
  // By default the error output is a script that sends the top window to the static error page.
  // When the exception_visible setting is "true" and the user is an Austin user, the stack trace
  // is shown instead through UtilBean.showError.
  boolean exception_visible = false;
  String err = "<script language=\"JavaScript\">\n" +
               "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
               "</script>\n";

  try
  {
    // Only exceptions that are not AustinException are logged here.
    if (!(e instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", e);
    exception_visible = "true".equals( Configuration.getValue("exception_visible", "") );
    if ((exception_visible) && ctx.isAustin())
    {
      CharArrayWriter cs= new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter( cs );
      e.printStackTrace( pw );
      err = UtilBean.showError(ctx, cs.toString());
      pw.close();
    }
  }
  catch( Throwable t )
  {
  }
  finally
  {
    // The finally block prints err even when building the detailed message fails; that failure is
    // swallowed by the empty catch.
    out.println(err);
  }

  }
  finally
  {
    try
    {
      // The DB context is cleaned up before the perf log is ended and dumped. The dump then runs
      // in a transaction of its own, which is rolled back and logged if anything fails.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch( Throwable t )
    {
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
      // Cleans up a second time, so no transaction stays open even when the dump or the rollback
      // fails.
      ctx.getDBContext().cleanUp();
    }
    // A request has ended so the registry has to unregister us
    FuzaoThread.unregisterThread();
  }

  // Runs after cleanup. When a forward target has been set on the GUI context, its parameters are
  // appended as a query string and the request is forwarded.
  if (null != ctx && null != ctx.getGUIContext())
  {
    // if jsp_forward_url is null - do nothing
    if (ctx.getGUIContext().isJSPForwardSet())
    {
      StringBuffer params = new StringBuffer("");
      HashMap jsp_forward_params = ctx.getGUIContext().getJSPForwardParams();
      if (null != jsp_forward_params && jsp_forward_params.size() > 0)
      {
        // The first entry is prefixed with "?" and the rest with "&". Example: {a=1, b=2} gives
        // "?a=1&b=2", in HashMap iteration order.
        int idx = 0;
        Set set = jsp_forward_params.entrySet();
        java.util.Iterator iter = set.iterator();
        while (iter.hasNext())
        {
          Map.Entry me = (Map.Entry) iter.next();
          String pkey = (String)me.getKey();
          String pvalue = (String)me.getValue();
          if (idx == 0)
          {
            params.append("?" + pkey + "=" + pvalue + "");
          }
          else
          {
            params.append("&" + pkey + "=" + pvalue + "");
          }
          idx++;
        }
      }
      // will use this url to foward the request
      String url = ctx.getGUIContext().getJSPForwardURL()
        + new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
      // clean up ctx to avoid duplicate infinite forward
      ctx.getGUIContext().setJSPForwardURL(null);
      // Buffered page output is discarded, so only the forwarded page's output reaches the client.
      out.clear();
      pageContext.forward(url);
      return;

    }
  }
  } /* end of logged in user case */

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // Any Throwable not handled inside the page clears the buffer and is passed to
      // handlePageException.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The tag stack is emptied and the page context is released on every exit, including the
      // early returns before a forward.
      while (!_jspx_at_begin.empty())
        ((Tag) _jspx_at_begin.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
