/*
 * Serves a hidden frame that adds or removes a bookmark for the signed-in user on request and then
 * passes the refreshed bookmark list to a script in the parent window. _jspService gets or creates
 * the session-scoped context, sends unauthenticated users to the login page, runs the page access
 * checks, and applies the my_links_* request parameters through the link table. It then writes a
 * script that hands the HTML from renderBookMarks, escaped for a JavaScript string, to
 * window.parent.BookMarks.instance. The finally blocks close the database work and the performance
 * log before any queued forward runs.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLnkMylinks;
import common.gendb.GenSecLnkMylinksTable;
import common.jspTools.UtilBean;
import common.locale.AustinPage;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

public class bookmarkServer extends HttpJspBase {

  // page object id of this page
  static int subMenu=ResourceList.PAGE_OBJ_BOOKMARK_SERVER;
  
  /**
   * Builds the bookmark table: two fixed rows for the home and consoles pages, then one row for
   * each stored link of this user and company. Each stored link is split on '|' into a page id, an
   * optional query string and an optional title. For example, "X|a=1|Mine" links to page X's URL
   * plus "?a=1" with the caption "Mine", while a plain "X" uses the page URL and its localized
   * title. Any exception drops the partial buffer and returns "None Found<br>".
   */
  private static String renderBookMarks(AustinContext context) {
      StringBuffer buff = new StringBuffer(1000);
      
      try {
        // A security context that is not an IUserData throws a ClassCastException here, which the
        // catch below turns into "None Found<br>".
        int userId = ((IUserData) context.getSecurityContext()).getUserId();
            
    	  buff.append("<table border='0' cellspacing='0' cellpadding='0' width='100%' style='padding-left:3; padding-bottom:1'>");
    	  buff.append("<tr bgcolor='ffffff' style='cursor:hand'>");
    	  buff.append("<a class=popupMenu target=rightframe href='" + context.getPageURL(ResourceList.PAGE_OBJ_MY_HOME) + "'>" + 
    	              "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    	  buff.append(context.getPageTitle(ResourceList.PAGE_OBJ_MY_HOME));
    	  buff.append("</td></a>");
    	  buff.append("</tr>");
    
        buff.append("<tr bgcolor='f8f8f8' style='cursor:hand'>");
        buff.append("<a class=popupMenu target=rightframe href='" + context.getPageURL(ResourceList.PAGE_OBJ_CONSOLES) + "'>" +
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
        buff.append(context.getPageTitle(ResourceList.PAGE_OBJ_CONSOLES));
        buff.append("</td></a>");
        buff.append("</tr>");

    	  GenSecLnkMylinks[] aLinks = GenSecLnkMylinksTable.getByUser(context,context.getCompanyId(), userId);
    	  for (int i = 0; i < aLinks.length; i++) {
    		  String secLink = aLinks[i].getLink();
    		  
    		  String[] fields = StringUtils.getFields(secLink,"|");
    		  // fields[0] must name a page known to the locale context; the returned page is used
    		  // directly, so a failed lookup ends in the catch below.
    		  AustinPage thisBookmark = context.getLocaleContext().getPage(fields[0]);
    		  String url = thisBookmark.getURL();
    		  String extra;
    		  if (fields.length>1)
    			extra = "?"+escapeHtml(fields[1]);
    		  else 
    			extra = "";
    		    String title;
    		  if (fields.length>2)
    			title = escapeHtml(fields[2]);
    		  else 
    			title = thisBookmark.getTitle();
    		  // Even indexes get white and odd ones light grey, which continues the white/grey
    		  // stripe begun by the two fixed rows.
    		  String bgColor = (i%2 == 0) ? "ffffff" : "f8f8f8";
  	      
    		  buff.append("<tr bgcolor="+bgColor+" style='cursor:hand'>");  
    		  buff.append("<a class=popupMenu target=rightframe href='" + url+extra+"'> " +
    		              "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    		  buff.append(title);
    		  buff.append("</td></a>");  
    		  buff.append("</tr>"); 
    	  } // end of 'for'
    	  buff.append("</table>");
      }
      catch (Exception e) {
          return "None Found<br>";   
      }
			return buff.toString();
  }

  /**
   * Replaces the five HTML special characters with entities and passes all other characters
   * through, so "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input gives an empty
   * string. The extra 16 characters of capacity cover a few expansions, and the buffer grows
   * beyond that as needed.
   */
  private static String escapeHtml(String s) {
      if (s == null) return "";
      StringBuffer sb = new StringBuffer(s.length() + 16);
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
          }
      }
      return sb.toString();
  }
    
public final void _jspx_init() throws JspException {
}
  /**
   * Guards the one-time call to _jspx_init in _jspService; the second check inside the
   * synchronized block keeps two first requests from both running it.
   */
  private static boolean _jspx_inited = false;

/** 
  * @param request The servlet request we are processing
  * @param response The servlet response we are creating
  *
  * @exception IOException if an input/output error occurs
  * @exception ServletException if a servlet-specific error occurs
*/
public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

    // These locals are declared before the try so that the outer finally can release the page
    // context and any tags pushed on model.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null; 
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack model = new Stack();
    
    try {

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
      // Requests a session and an 8192-character buffer. The buffer lets the out.clear() calls
      // before each forward discard the text written so far, as long as it has not yet been
      // flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);

      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n\n");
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

    // No-cache headers make the browser fetch the bookmark list again on every load instead of
    // reusing an older copy.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    
      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
// Locking the session means that only one of two concurrent requests in the same session creates
// the context; the other finds it already stored in session scope and reuses it.
synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
 
FuzaoRequest req = new FuzaoRequest(request);
// A non-empty trigo_login parameter marks a login request, so the context is first initialized
// from the request's parameters.
String fusebox = StringUtils.checkString(req.getParameter("trigo_login"),null);
if (null != fusebox) ctx.initializeContextFromRequest(req);
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
   // remember the requested URL for the secure invoker or a login request
   String url=null;
   // The requested URL is kept only for the secure invoker or a login request; otherwise null is
   // stored, which clears any earlier forward target.
   if ((subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null!=fusebox))
     url = req.getRequestURI()+"?"+req.getQueryString();
   ctx.getGUIContext().setJSPForwardURL(url);
   out.write("\n");
   
     out.clear();
     // The return that follows skips all page work, but the outer finally still releases the page
     // context.
     pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
   
   return;
}
else {
   try {
     // Registers the page with the current thread and starts a timing entry; the finally below
     // ends it, dumps the log and unregisters the thread.
     FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
     ctx.getPerfLog().reset();
     ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
     // check access.
     boolean accessDenied = false;
        // Access is denied when the page is not one of the exempt pages and the user lacks the
        // "<pageId>__view" action.
        if (( ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
              ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) &&
            ( ! ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                 ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ) && 
               ( subMenu !=  ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ) &&
               ( subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
               ( subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
               ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) )
            accessDenied = true;
     // Pages flagged as restricted by getPageAustinOnlyFlag are denied unless ctx.isAustin()
     // holds.
     if ((!ctx.getPageAustinOnlyFlag(subMenu)) || ctx.isAustin()) ;
     else 
       accessDenied = true;
     // A denial marks the context invalid unless the page id starts with "HELP_".
     if (((accessDenied)) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0 ))
        ctx.setValid(false); 
     ctx.getGUIContext().setCurrentSubMenu(subMenu);
     ctx.getCompanyId();
     
      out.write("\n\n");
      out.write("\n");
      out.write("\n");

Logger logger = Logger.getLogger("jsp.bookmarkServer");

      out.write("\n");

    String doit = StringUtils.checkString(req.getParameter("my_links_doit"), null);
    String submenu = StringUtils.checkString(req.getParameter("my_links_submenu"), null);

    // Builds the stored value in the form renderBookMarks parses: the page id of my_links_submenu,
    // plus "|extra|title" when extra is non-empty. Submenu X with extra "a=1" and title "Mine"
    // gives "X|a=1|Mine", while an empty extra stores just "X" and drops the title. "add" inserts
    // the value with the current date, "del" deletes rows for this user that match it, and other
    // values change nothing. Errors are only logged, so the list is still rendered.
    if (submenu != null) try {
      String extra = StringUtils.checkString(req.getParameter("my_links_extra"),"");
      String title = StringUtils.checkString(req.getParameter("my_links_title"),"");

      extra = StringUtils.unpackQueryString(extra);
      String link_val = ctx.getPageId(submenu) + (extra.equals("")?"" : ("|" + extra + "|" + title));

      if (doit.equals("add")) {
        GenSecLnkMylinksTable.insert(ctx, new GenSecLnkMylinks(ctx.getCompanyId(), ((IUserData) ctx.getSecurityContext()).getUserId(), link_val, new Date()));
      }
      else if (doit.equals("del")) {
        GenSecLnkMylinksTable.delByUserLink(ctx, ctx.getCompanyId(), ((IUserData) ctx.getSecurityContext()).getUserId(), link_val);
      }
    } catch (Exception ex) {
      logger.error("Error deleting / adding a bookmark ",ex);
    }

      // The rendered HTML goes inside a single-quoted JavaScript string literal, which is why it
      // passes through escapeForJS first.
      out.write("\n\n<html>\n<body>\n<script>\nvar bkmrk = window.parent.BookMarks.instance;\nvar bookmarks_content = '");
      out.print(StringUtils.escapeForJS(renderBookMarks(ctx)));
      out.write("';\nbkmrk.setContent(bookmarks_content);\n</script>\n</body>\n</html>\n\n\n\n");
      out.write("\n\n\n\n");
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
    catch (Throwable __t) {
       // By default the error output is a script that sends the top window to the static error
       // page. When exception_visible is "true" and ctx.isAustin() holds, a stack trace shown
       // through UtilBean.showError replaces it. Errors inside this handler are swallowed, and the
       // finally still prints whichever text was chosen.
       String localError;
       localError= "<script language=\"JavaScript\">\n"+
             "top.document.location.href = \""+Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
             "</script>\n";

        try {
            if ( !(__t instanceof AustinException) ) {
                Logger.getLogger("jsp.footer").error("Not an AustinException",__t);
            }
            if ("true".equals(Configuration.getValue("exception_visible",""))) {
                if (ctx.isAustin()) {
                    CharArrayWriter caw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(caw);
                    __t.printStackTrace(pw);
                    localError = UtilBean.showError(ctx, caw.toString());
                    pw.close();
                }
            }
        }
        catch (Throwable iot) { }
        finally {
            out.println(localError);
        }
    }
    finally {
      try {
      // Ends the timing entry before dumping the performance log inside its own transaction and
      // committing. Any failure rolls back and logs, and the database context is cleaned up in
      // either case before the thread is unregistered.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
      }
      catch (Throwable ex2) {
        ctx.getDBContext().rollback();
        ex2.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ex2);
      }
      finally {
        ctx.getDBContext().cleanUp();
      }
      FuzaoThread.unregisterThread();
    }

   // A forward queued on the GUI context runs only after the page work has been committed. Its
   // parameters become "?k1=v1&k2=v2" in the map's iteration order, with keys and values appended
   // as they are.
   if ((null !=  ctx) && (null != ctx.getGUIContext()))
     if (ctx.getGUIContext().isJSPForwardSet()) {
         StringBuffer params=new StringBuffer("");
         HashMap map = ctx.getGUIContext().getJSPForwardParams();
         if (null != map)
         {
           int i=0;
           Iterator it = map.entrySet().iterator();
           while (it.hasNext()) {
             Map.Entry pairs = (Map.Entry)it.next();
             String key = (String) pairs.getKey();
             String value = (String) pairs.getValue();
             if (i==0)
                params.append("?"+key+"="+value+"");
             else
                params.append("&"+key+"="+value+"");
             i++;
           }
         }
         // The query's UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII character
         // becomes one character per UTF-8 byte.
         String redirect =  ctx.getGUIContext().getJSPForwardURL()+ new String(params.toString().getBytes("UTF-8"),"ISO8859-1") ;
         // The forward URL is cleared before forwarding so that a later request does not follow it
         // again.
         ctx.getGUIContext().setJSPForwardURL(null);
         
out.clear();

  
 pageContext.forward(redirect);
         return;
     } 
   
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
    }
    }
    catch (Throwable t) {
      // Any uncaught throwable discards buffered output and goes to the page context's exception
      // handling; the finally then releases tags and the page context.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!model.empty()) ((Tag)model.pop()).release();
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
}
