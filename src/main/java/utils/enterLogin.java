/*
 * Serves the login page: it picks a display locale from the browser's preferred locales, reads the
 * submitted form fields and, on a "chk_login" post, asks the session's security handler to
 * validate the username, password and company code. On success it moves the user into a fresh HTTP
 * session that carries over the old attributes, attaches a login listener, sets the idle timeout
 * and forwards to a stored or default application URL. On any other outcome it renders the login
 * form, with an error banner after a failed attempt. A session-scoped context object, created on
 * first use, supplies locales, messages, security and the forward URL.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.jspTools.UtilBean;
import common.locale.AustinLocale;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.LoginLogoutListener;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.StringUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class enterLogin extends HttpJspBase
{
    static int subMenu = ResourceList.PAGE_OBJ_SITE_MAP;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/enterLogin.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
  public enterLogin() {
  }

  /**
   * Static, so it is shared by every instance; it flips to true once, after the one-time init has
   * run.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Handles every request: it sets up the page context, then either renders the form or forwards,
   * and always releases the page context at the end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    String  _value = null;
    java.util.Stack tagStack = new java.util.Stack();

    try {
      if (_jspx_inited == false) {
        synchronized (this) {
          // Checked again inside the lock so that two requests racing past the first check run the
          // init only once.
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments mean: no error page, the page needs a session, an 8192-byte output buffer,
      // and auto-flush. Output stays buffered until 8192 bytes, which lets the forward path clear
      // it later.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // HTML // begin
      out.write("<!--\n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Northwind Ltd.\n-->\n\n");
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
      // If the page is loaded inside a frameset, the top window is sent to this login page
      // instead.
      out.write("\n\n<script>\nif (top.frames[0])\n{\n    top.location.href = '/utils/enterLogin.jsp';\n}\n</script>\n\n");
      // Replaces the earlier content type with the configured charset; this still takes effect
      // because the output is only buffered so far.
      response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
      out.write("\n\n");
      out.write("\n");
      // Action // begin
      common.context.AustinContext ctx = null;
      // Locking on the session stops two concurrent requests in one session from each creating and
      // storing a separate context.
      synchronized (session) {
        ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){ 
          try {
            ctx = (common.context.AustinContext)
                  java.beans.Beans.instantiate(this.getClass().getClassLoader(),
                  "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
              // Rethrown exceptions reach the outer Throwable handler, which passes them to
              // handlePageException.
              throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(
                    " Cannot create bean of class " +
                    "common.context.AustinContext",
                    exc );
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      // HTML // begin
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      // Action // begin
      boolean forward = false;
      try {
        // Registers the current thread under this page; the finally block further down unregisters
        // it even when the login code throws.
        common.util.FuzaoThread.registerJSP("enterLogin.jsp");
        common.logger.Logger logger = common.logger.Logger.getLogger("jsp.enterLogin");
        common.appsvr.current.context.FuzaoRequest pageRequest = new common.appsvr.current.context.FuzaoRequest((HttpServletRequest)request);
        
        // Pick the first browser locale the application supports
        boolean localeIsOK = false;
        Locale  locale = null;
        Enumeration  localesEnum = pageRequest.getLocales();
        // Walks the browser's locales in order of preference and stops at the first one the
        // application supports.
        while(localesEnum.hasMoreElements() && !localeIsOK)
        {
            Locale theBrowsersLocale = (Locale) localesEnum.nextElement();
            String country = theBrowsersLocale.getCountry();
            String language = theBrowsersLocale.getLanguage();
            Iterator i = ctx.getLocaleContext().getLocales().iterator();
            while (i.hasNext())
            {
                Locale tmpLocale = ((AustinLocale)i.next()).getLocale();
                // A match is an exact locale, or a country-less browser locale with the same
                // language. Example: browser "de" matches a supported de_DE, but browser "de_AT"
                // matches only if de_AT itself is supported.
                if (   ( tmpLocale.equals(theBrowsersLocale) )
                    || ( (country.trim().equals("")) && (tmpLocale.getLanguage().equals(language)) )
                )
                {
                    localeIsOK = true;
                    locale = tmpLocale;
                    break;
                }
            }
        }
        
        // Set the default locale
        if(!localeIsOK)
        {
            // Used when no browser locale matched, including when the browser sends none.
            locale = new Locale("en", "US");
        }
    	
        // Defaults to "-1", so a plain visit without the hidden field skips validation and just
        // shows the form.
        String  doit       = StringUtils.checkString(pageRequest.getParameter("doit"), "-1");
        String  username   = StringUtils.checkString(pageRequest.getParameter("username"), "");
        String  password   = StringUtils.checkString(pageRequest.getParameter("password"), "");
        String  companycode  = StringUtils.checkString(pageRequest.getParameter("company_code"), "");
        String  change_to_companycode  =   StringUtils.checkString(pageRequest.getParameter("change_to_company_code"),"");
        boolean pw_invalid = false;
        
        try
        {
            // This one username is refused before any credential check and shows the same error as
            // a wrong password.
            if ("trigo_root".equals (username))
            {
                pw_invalid = true;
            }
            else if (doit.equals("chk_login"))
            {   
                ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).validate(username,password,companycode);

                if (((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
                {
                	// Authenticated users continue in a new session that carries the old session's attributes.
                	java.util.Map oldAttributes = new java.util.HashMap();
                	// The attributes are copied before invalidate, because invalidating discards
                	// them.
                	for (Enumeration names = session.getAttributeNames(); names.hasMoreElements();)
                	{
                	    String name = (String) names.nextElement();
                	    // an earlier login's listener ends with the old session; this login sets its own below
                	    if (!"LoginLogoutListener".equals(name))
                	        oldAttributes.put(name, session.getAttribute(name));
                	}
                	// Invalidating and then requesting a new session gives the logged-in user a
                	// session id different from the one used before login.
                	session.invalidate();
                	session = request.getSession(true);
                	for (Iterator it = oldAttributes.entrySet().iterator(); it.hasNext();)
                	{
                	    java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                	    session.setAttribute((String) entry.getKey(), entry.getValue());
                	}
                	HttpSession userSession = session;
                	// Set after the copy loop, which skipped the old listener, so the new session
                	// holds only this login's listener.
                	userSession.setAttribute("LoginLogoutListener", new LoginLogoutListener(ctx));
                    // Idle timeout in seconds from configuration, falling back to 1800 (30
                    // minutes).
                    userSession.setMaxInactiveInterval(StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800));
                
                    // The optional company switch runs only after a successful validation.
                    if (!"".equals(change_to_companycode))
                    {
                        ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).setEffCmpUsingCode(change_to_companycode);
                    }

                    // A forward URL stored earlier in the context is kept; only when none is set
                    // does the default application page become the target.
                    if (!ctx.getGUIContext().isJSPForwardSet())
                    {
                    	ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_TRIGO_APPLICATION));
                    }
                    String url = ctx.getGUIContext().getJSPForwardURL();
                    Logger.getLogger("jsp.enterLogin").info("user '"+username+"' successfully logged in. "+url);
                
                    ctx.getGUIContext().buildLook(null);
                    // Forwarding is deferred until after the thread is unregistered in the finally
                    // block.
                    forward = true;
                }
                else
                {
                    pw_invalid = true;
                }
            }
        }
        catch (Exception e)
        {
            logger.debug ("", e);
            pw_invalid = true;
            Logger.getLogger("jsp.enterLogin").error("error = "+e+".");
        }
        
        
        
        try
        {
        // The form is written only when no forward will follow, so the buffer holds no page
        // content at forward time.
        if (!forward)
        {
out.write("\n\n<html>\n<head>\n<title>");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_WPC_TITLE_LOGIN,locale).toString() );
out.write("</title>\n");
out.print( UtilBean.getHeadFont() );
out.write("\n<link rel=stylesheet href=\"/css/pa_prof.css\" type=\"text/css\">\n<style>\n.loginform {\n  color: #111111;\n  border:1px solid #222222;\n  font-size: 9px;\n  background-color: #f4f4f4;\n  }\n</style>\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!-- i18n_end  -->\n\n<script src=\"/js/tools.js\"></script>\n<script>\n    function submitOnEnter()\n    {\n        if (event.keyCode == \"13\")\n        {\n            document.chk_login_form.submit();\n        }\n        return false;\n    }\n</script>\n");
out.print( UtilBean.getAppFont(ctx) );
out.write("\n</head>\n\n<body bgcolor='#ffffff' text='#000000' scroll='no' topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' marginwidth='0' marginheight='0' onLoad=\" doInitialStuff(); if ( bLoginAllowed ) { document.chk_login_form.username.focus(); } \">\n");
// The error banner appears both for a rejected login and for an exception during validation.
if (pw_invalid){  out.println(UtilBean.showError(ctx, ctx.getMessageByIdAndLocale(ResourceList.GENERIC_ERROR_INVALID_USER_PASSWORD_COMPANY,locale).toString()));
Logger.getLogger("jsp.footer").info("invalid pw: Username entered = " + username+".");}
out.write("\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"100%\">\n  <tr height=\"52\" bgcolor=\"#000000\">\n    <td><img src=\"../images/login/login_top_left.gif\"></td>\n    <td width=\"100%\">&nbsp;</td>\n    <td><img src=\"../images/login/login_top_right.gif\"></td>\n  </tr>\n  <tr height=\"100%\">\n    <td colspan=\"3\" align=\"left\" style=\"padding-left:20px;\" width=\"100%\" height=\"100%\" valign=\"top\">\n    <br>\n      <font color=\"855AA0\"><b><font size=\"3\">");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_LOGIN, locale).toString() );
out.write("</font></b></font>\n      <br>\n      <br>\n      ");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_ENTER_USERNAME, locale).toString() );
// The form posts back to this page with doit=chk_login, which selects the validation branch on the
// next request.
out.write("<br>\n      <br>\n  <form method=\"post\" name=chk_login_form action=\"/utils/enterLogin.jsp\" onsubmit='return true'>\n\t<div id='login_div' style='position:relative; top:0; left:0; width=100%;'>\n\t  <input type=hidden name=doit value=chk_login>\n\t  <table border=\"0\" width=\"200\" height=\"110\" cellspacing=\"0\" cellpadding=\"1\">\n\t\t<tr>\n\t\t  <td><font size=\"1\" color=\"#000000\">");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_USERNAME, locale).toString() );
out.write("</font></td>\n\t\t  <td><input class=\"loginform\" onkeyup='submitOnEnter();' type=text name=username size=20 value=\"\"></td>\n\t\t</tr>\n\t\t<tr>\n\t\t  <td><font size=\"1\" color=\"#000000\">");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_PASSWORD, locale).toString() );
out.write("</font></td>\n\t\t  <td><input class=\"loginform\" onkeyup='submitOnEnter();' type=password name=password size=20 value=\"\"></td>\n\t\t</tr>\n\t\t<tr>\n\t\t  <td><font size=\"1\" color=\"#000000\">");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_COMPANY, locale).toString() );
out.write("</font></td>\n\t\t  <td><input class=\"loginform\" onkeyup='submitOnEnter();' type=password name=company_code size=20 value=\"\"></td>\n\t\t</tr>\n\t\t<tr>\n\t\t  <td align=\"left\" colspan='2'>\n\t\t\t");
out.println( UtilBean.getSubmitButton(ctx,ctx.getImage( ResourceList.LOGIN_IMAGE_LOGIN_BUTTON ),"chk_login_form", true,null) );
out.write("\n\t\t  </td>\n\t\t</tr>\n\t  </table>\n\t</div>\n\t<div id='alert_div' style='position:relative; top:0; left:0; width=100%; display:none'>\n\t  <table border=0 width=200 height=110 cellspacing=0 cellpadding=3 style='border:0px solid #242424;'>\n\t\t<tr>\n\t\t  <td style='size:1; color:#000000'>\n\t\t\t");
out.print( ctx.getMessageByIdAndLocale(ResourceList.ADMINISTRATION_INFO_IE_DESCRIPTION, locale).toString() );
out.write("\n\t\t</td>\n\t  </tr>\n\t</table>\n\t</div>\n  </form>\n    </td>\n  </tr>\n  <tr height=\"30\" bgcolor=\"#000000\">\n    <td colspan=\"3\" align=\"left\" style=\"padding-left:10px; color:#ffffff\" width=\"100%\" height=\"30\">\n    ");
out.print( ctx.getMessageByIdAndLocale( ResourceList.ADMINISTRATION_INFO_COPYRIGHT,locale).toString() );
// When bLoginAllowed is false, the credential fields are hidden and the description text is shown
// instead; the final script also lifts the page out of an iframe.
out.write("</td>\n  </tr>\n</table>\n\n<script>\nif ( !bLoginAllowed )\n{\n\tdocument.getElementById(\"login_div\").style.display = \"none\";\n\tdocument.getElementById(\"alert_div\").style.display = \"block\";\n}\n</script>\n</body>\n</html>\n\n<script>\n// if login is loaded in iframe, the main window gets it (P4462)\nif (top != window) { top.window.location.href = window.location.href; }\n</script>\n\n");
}
}
        catch (Exception e)
        {
        	// Rendering errors are only printed, so the response may end with a partial page.
        	System.err.println(e);
        	e.printStackTrace();
        }
      }
      finally{
        common.util.FuzaoThread.unregisterThread();
      }
      if (forward)
      {    String  forwardURL = ctx.getGUIContext().getJSPForwardURL();
            
     // The URL is cleared in the context so that a later login does not reuse it and falls back to
     // the default page.
     ctx.getGUIContext().setJSPForwardURL(null);
     String gato = ""; 
     out.write("\n      ");
 // Discards anything still buffered, which forward needs because the response must not be
 // committed.
 out.clear();
  pageContext.forward(forwardURL+gato);
        	
    }else{
      out.write("\n");
    }
    } catch( Throwable t ) {
      // Clears buffered output so that the error handling does not mix with a half-written page.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag handlers left on the stack.
      while (!tagStack.empty()) {
        ((javax.servlet.jsp.tagext.Tag)tagStack.pop()).release();
      }
      // Runs on every path, including after a forward or an exception, so the page context is
      // always returned to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
