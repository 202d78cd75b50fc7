/*
 * Serves a fixed help page that shows product icons in six labelled sections, each reached from a
 * row of anchor links at the top. Each request first runs a one-time initialisation guarded by the
 * static flag and a lock on this instance. It then obtains a page context from the default JSP
 * factory, with a session and an 8192-character auto-flushing buffer. Next it makes sure a
 * session-scoped context bean exists, builds a FuzaoRequest around the request, and writes the
 * HTML as literal chunks. A failure clears the unflushed buffer and goes to the page context's
 * exception handling, and the finally block always returns the page context to the factory.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;

import java.beans.Beans;
import java.io.IOException;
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
 * Extends the container's JSP base class, so the container calls _jspService once per request on a
 * shared instance, and any instance state is seen by concurrent requests.
 */
public class icons_list extends HttpJspBase
{

/**
 * Holds a source-control keyword string as a class constant; no method in this class reads it.
 */
static final String cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/icons_list.jsp#1 $";
/**
 * A second source-control keyword constant, also not read by the methods here.
 */
static final String cvsTagName="$Name$";

    /* ====================================================
      JSPSERVLET SOURCE CODE
     ==================================================== */


	public void _jspService(HttpServletRequest request, HttpServletResponse response)
  	throws IOException,ServletException {


	    // The factory starts as null so the finally block can tell whether it was ever obtained
	    // before it releases the page context through it.
	    JspFactory  _jspFactory = null;
    	// Stays null if getPageContext throws; the catch block checks for null before it calls
    	// handlePageException.
    	PageContext pageContext = null;
	    HttpSession session = null;
	    // Stays null until the page context is built, so the catch block's null check skips
	    // clearing when no writer exists yet.
	    JspWriter  out = null;


	    // Holds tag handlers that the finally block pops and releases newest first; when nothing
	    // has been pushed, that loop exits at once.
	    Stack tags = new Stack();
   	try {
   	    // Double-checked lock: after the first request, the outer test skips the lock entirely. If
   	    // two threads both see false, the inner test under the lock lets only the first run
   	    // _jspx_init. The flag is set only after init returns, so an init that throws leaves it
   	    // false and the next request tries again.
   	    if (!_jspx_inited) {
			synchronized (this) {
			    if (!_jspx_inited) {
					_jspx_init();
					_jspx_inited = true;
				}
			}
		}
        // The container's default JSP factory, used both to create and to release the page context
        // for this request.
        _jspFactory = JspFactory.getDefaultFactory();
        // Set before the page context and writer are created and before any output, so the writer
        // encodes the page as ISO-8859-1; the meta tag written later states the same charset to
        // the browser.
        response.setContentType("text/html;charset=ISO-8859-1");
        
        // Arguments: an empty error-page URL, needsSession true, an 8192-character buffer and
        // autoFlush true. With autoFlush, once the page passes 8192 buffered characters the buffer
        // is sent to the client instead of raising an overflow error. This page's literal HTML is
        // much longer than that, so part of it is committed before the end.
        pageContext = _jspFactory.getPageContext(this, request, response,"", true, 8192, true);

		// The servlet context and config are fetched here and their return values are discarded;
		// nothing below uses them.
		pageContext.getServletContext();
		pageContext.getServletConfig();
		// Not null, because the page context was requested with needsSession true; it is used
		// below as the lock for the bean lookup.
		session = pageContext.getSession();
		// Every write below goes through this buffered writer rather than straight to the response
		// stream.
		out     = pageContext.getOut();

      // Writes a leading HTML comment block, so it appears only in the page source and does not
      // render.
      out.write("<!-- \n"+
      "-- Acme Confidential\n"+
      "-- OCO Source Materials\n"+
      "-- 5724-I68.\n"+
      "-- (C) Copyright Acme 2000, 2004 - All Rights Reserved.\n"+
      "-- US Government Users Restricted Rights - Use, duplication or disclosure \n"+
      "-- restricted by GSA ADP Schedule Contract with Acme.\n"+
      "--> \n"+
      "\n");

      // This run of writes emits newlines only, which changes whitespace in the page source and
      // nothing that renders.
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
      // Opens a marker comment pair around the bean setup; the write just after the setup closes
      // it.
      out.write("\n<!--i18n_begin by devuser, 2004-07-19 -->\n");

              	// Local reference to the per-session context bean; it is filled by the lookup or
              	// creation below.
              	AustinContext  ctx = null;
          	  // Session-scoped context bean, created once per session
          	  synchronized(session){
        	    // Looks up the bean in session scope while holding the session lock. Two requests
        	    // of the same session therefore cannot both see null and each create a bean. When
        	    // the attribute already exists it is reused and nothing is instantiated.
        	    if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null) {
        	      
        	            			        	      
        	          // java.beans.Beans.instantiate loads the class with this servlet's class
        	          // loader. It first tries a serialized resource of that name and falls back
        	          // to the class's public no-argument constructor.
        	          try {
        	              ctx = (AustinContext) Beans.instantiate(
        	                                 this.getClass().getClassLoader(),
        	                                 "common.context.AustinContext");
        	          }
        	          catch (ClassNotFoundException exc) {
        	              // A missing class is rethrown as an InstantiationException that carries
        	              // only the message and not the cause. It leaves the outer try and
        	              // reaches the Throwable catch at the end of the method.
        	              throw new InstantiationException(exc.getMessage());
        	          }
        	          catch (Exception exc) {
        	              // Any other creation failure is wrapped in a ServletException that keeps
        	              // the original exception as its cause. It also reaches the outer catch,
        	              // so the attribute is never set.
        	              throw new ServletException(
        	                                " Cannot create bean of class " +
        	                                "common.context.AustinContext", exc);
        	          }
        	       
        	         // Stored only after creation succeeds, so a failed attempt leaves no
        	         // attribute and the next request of the session tries again. Later requests
        	         // in the same session find this instance in the lookup above.
        	         pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        	        }
          	   }
      // Closes the marker pair around the bean setup and opens a second one for the shared script
      // include.
      out.write("\n<!--i18n_end                            -->\n<!--i18n_begin by devuser, 2004-07-17 -->\n");
      // Includes a shared script by absolute path; the browser fetches it as its own request
      // before it runs the scripts that follow.
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n\n");
      // Newline-only writes between the include and the page body.
      out.write("\n");
      out.write("\n\n\n");

	// Constructs a FuzaoRequest around the current request and keeps no reference to it, so any
	// effect comes only from its constructor. It runs after the session bean is in place.
	new FuzaoRequest(request);
  	
 
      // Newline-only whitespace before the timing script.
      out.write("\n\n");
      // Records the browser's clock in milliseconds in a global variable when this script is
      // parsed, which happens before the html element itself is written.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Starts the document and gives the window its title. The meta tag repeats the ISO-8859-1
      // charset already set on the response header.
      out.write("\n\n<html>\n<head>\n<title>Product Icons</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
      // Sets the page background and margins, and a style rule that shows link underlines only on
      // hover or active.
      out.write("\n<body bgcolor=\"#dfd8c0\" topmargin=\"10\" leftmargin=\"10\">\n<basefont face='Arial, Helvetica, sans-serif'>\n\n<style>\nA { color:#195584; text-decoration:none }\nA:hover,A:active { color:#195584; text-decoration:underline}\n</style>\n");
      // The buttontop anchor is the target of every back-to-top link below. The header bar is a
      // fixed 450-pixel table with a dark outer table around an inner row.
      out.write("<script src=\"/js/tools.js\"></script>\n<a name=\"buttontop\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellSpacing=0>\n\t  <tr>\n\t\t<td>\n     \t\t<table width=450 valign=top border=0 cellPadding=4 cellSpacing=0>\n     \t\t<tr>\n     \t\n          <td bgcolor='#666666' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">ICONS LIST");
      // The close box runs window.close(). The href of # keeps the link from leaving the page if
      // the script does not close the window.
      out.write("</font></b></font></td>\n\t\t  <td bgcolor='#666666' width=\"18\"><a href=\"#\" onClick=\"window.close()\"><img src=\"/images/newlook/close_box.gif\" border=\"0\" width=\"18\" height=\"18\" align=\"absmiddle\"></a></td>\n        \t</tr></table>\n\t\t</td>\n\t   </tr>\n\t  </table>\n");
      // Navigation links for six fragments: general, agg, syn, order, admin and tree. Each must
      // match an a name written later, so renaming one means renaming both.
      out.write("\n<p><font face=\"Arial, Helvetica, sans-serif\" size=\"2\" color=\"#195584\"><a href=\"#general\"><font size=\"2\">general</font></a><font size=\"2\">\n  | <a href=\"#agg\">aggregation &amp; content management</a></font> | <font size=\"2\"><a href=\"#syn\">syndication</a></font>\n  | <br>\n  <font size=\"2\"><a href=\"#order\">order gateway</a></font> | <font size=\"2\"><a href=\"#admin\">administration");
      // Finishes the last navigation link and closes the paragraph of links.
      out.write("</a></font>\n  | <font size=\"2\"><a href=\"#tree\">tree icons</a></font></font></p>\n");
      // General section: an outer 450-pixel table whose 1-pixel cell padding frames an inner
      // 100%-width table. Each inner row holds two icon cells 60 pixels wide, each followed by its
      // label cell, so every row has four cells.
      out.write("\n\t\n<a name=\"general\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellSpacing=0>\n\t  <tr>\n\t\t<td>\n     \t\t<table width=450 valign=top border=0 cellPadding=1 cellSpacing=0>\n     \t\t<tr>\n     \t\t\n          <td bgcolor='#757474' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">&nbsp;General </font></b></font></td>\n        </tr>\n     \t\t<tr><td bgcolor='#777777' align=left>\n     \t\t\t\n            <table width='100%' cellspacing=1 cellpadding=2 border=0>\n\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/home.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>View");
      // The writes break inside the label cells; the pieces join in order into one continuous HTML
      // stream, so the break points have no meaning of their own.
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_icon.gif\" border=0 width=26 height=26>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Aggregation Module Icon");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/content_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Content\n                  Management Icon ");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/syndication_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Syndication\n                  Module Icon ");
      out.write("</b></font></td>\n              </tr>\n\t\t\t  <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Order Gateway Module Icon");
      // The administration module icon's src attribute has a space after the equals sign, which
      // HTML attribute parsing permits.
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src= \"/images/newlook/admin_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Administration Module Icon");
      // Closes the inner row table, then the framing cell, then both outer tables, in reverse
      // order of opening.
      out.write("</b></font></td>\n              </tr>\n            </table>\n\t\t\t\n          </td>\n        </tr>\n\t\t    </table>\n\t\t</td></tr>\n\t  </table>\n");
      // Returns the reader to the buttontop anchor at the top; the same link follows each section.
      out.write("<p><font face=\"Arial, Helvetica, sans-serif\" size=\"1\" color=\"#000000\"><a href=\"#buttontop\">back\n  to top</a> </font></p>\n");
      // Section targeted by the agg navigation link; it uses the same nested table frame as the
      // general section.
      out.write("<a name=\"agg\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellspacing=0>\n  <tr>\n    <td>\n      <table width=450 valign=top border=0 cellpadding=1 cellspacing=0>\n        <tr>\n          <td bgcolor='#757474' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">&nbsp;Aggregation &amp; Content Management");
      // Feed icons in this section are 22 pixels square, smaller than the 26-pixel module icons
      // above.
      out.write("</font></b></font></td>\n        </tr>\n        <tr>\n          <td bgcolor='#777777' align=left>\n            <table width='100%' cellspacing=1 cellpadding=2 border=0>\n\n\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src= \"/images/newlook/feeds_item_icon.gif\" border=0 width=22 height=22></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Item\n                  feed ");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60' nowrap><img align=absmiddle src=\"/images/newlook/feeds_category_tree_icon.gif\" border=0 width=22 height=22>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Category feed");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/feeds_item_category_map_icon.gif\" border=0 width=22 height=22></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Item to Category mapping feed");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/feeds_image_icon.gif\" border=0 width=22 height=22></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Image feed");
      // Data-source icons for pull and push over FTP or web, shown at 20 by 20 pixels.
      out.write("</b></font></td>\n              </tr>\n\t\t\t  <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_feeds_pull_ftp.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Data-source: pull from supplier database via FTP");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_feeds_pull_www.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Data-source: Globex retrieves via WWW");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_feeds_push_ftp.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Data-source: Supplier uploads to Globex via FTP");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_feeds_push_www.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Data-source: Supplier uploads via WWW");
      // The database and e-mail data-source icons complete the data-source rows.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_feeds_pull_db.gif\" border=0 width=20 height=20>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Data-source: From database");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/catalog_feeds_email.gif\" border=0 width=20 height=20>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Data-source: Sent via e-mail");
      // Row pairing the current-item and deleted-item search icons.
      out.write("</b></font></td>\n              </tr>\n\t\t\t  <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/item_search_current.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Current Item");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/item_search_deleted.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Deleted Item");
      // Row pairing the basic-selection and rules-based-selection icons.
      out.write("</b></font></td>\n              </tr>\n\t\t\t  <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/content_basic_selection_icon.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Basic Selection");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/content_advanced_selection_icon.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Advanced, rules-based Selection");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/item_search_old.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Old Item");
      // The mapping icon is 44 by 22 pixels, wider than the others, and still fits the 60-pixel
      // cell with its 2-pixel padding on each side.
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src= \"/images/newlook/mapping_icon.gif\" border=0 width=44 height=22></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Icon signifying mapping");
      // Catalog icons return to the 26-pixel size used in the general section.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/master_cat_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Master Catalog");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src= \"/images/newlook/child_cat_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Child Catalog");
      // Category-specific attribute icons: plain, master-catalog and child-catalog variants over
      // this row and the next.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/cat_attribute_cat_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Category Specific Attribute");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/master_cat_attribute_cat_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Master Catalog Category Specific Attribute");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/child_cat_attribute_cat_icon.gif\" border=0 width=26 height=26></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Child Catalog Category Specific Attribute");
      // The lock icon is 16 by 23 pixels and completes the last row of this section.
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src= \"/images/newlook/catalog_locked.gif\" border=0 width=16 height=23></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  This Catalog is Locked");
      // Closes the section's nested tables.
      out.write("</b></font></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n");
      out.write("<p><font face=\"Arial, Helvetica, sans-serif\" size=\"1\" color=\"#000000\"><a href=\"#buttontop\">back\n  to top</a></font></p>\n");
      // Section targeted by the syn navigation link.
      out.write("<a name=\"syn\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellspacing=0>\n  <tr>\n    <td>\n      <table width=450 valign=top border=0 cellpadding=1 cellspacing=0>\n        <tr>\n          <td bgcolor='#757474' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">&nbsp;Syndication");
      // Version icons are 18 pixels square.
      out.write("</font></b></font></td>\n        </tr>\n        <tr>\n          <td bgcolor='#777777' align=left>\n            <table width='100%' cellspacing=1 cellpadding=2 border=0>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/version_first_icon.gif\" border=0 width=18 height=18></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>First\n                  version of catalog");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/version_manual_icon.gif\" border=0 width=18 height=18>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Manually\n                  uploaded version");
      // The last row has only one real icon, so the second pair is a non-breaking space and an
      // empty bold label. This keeps four cells in the row so the grey background lines up with
      // the rows above.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/version_upload_icon.gif\" border=0 width=18 height=18></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Scheduled\n                  uploaded version </b></font></td>\n                <td bgcolor='#c4c4c4' width='60'>&nbsp;</td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  </b></font></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n");
      // Back-to-top link after the syndication section.
      out.write("<p><font face=\"Arial, Helvetica, sans-serif\" size=\"1\" color=\"#000000\"><a href=\"#buttontop\">back\n  to top</a></font></p>\n");
      // Section targeted by the order navigation link.
      out.write("<a name=\"order\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellspacing=0>\n  <tr>\n    <td>\n      <table width=450 valign=top border=0 cellpadding=1 cellspacing=0>\n        <tr>\n          <td bgcolor='#757474' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">&nbsp;Order Gateway");
      // Order-status icons are 16 pixels square and are listed two per row.
      out.write("</font></b></font></td>\n        </tr>\n        <tr>\n          <td bgcolor='#777777' align=left>\n            <table width='100%' cellspacing=1 cellpadding=2 border=0>\n\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_new.gif\" border=0 width=16 height=16></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>New purchase order");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_acknowledged.gif\" border=0 width=16 height=16>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Purchase order acknowledged");
      // Row pairing the in-process and shipped status icons.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_fullfilment.gif\" border=0 width=16 height=16></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Purchase order in process</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_shipped.gif\" border=0 width=16 height=16>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Order has been shipped");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_backorder.gif\" border=0 width=16 height=16></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Order is in Backorder</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_rejected.gif\" border=0 width=16 height=16>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Order has been Rejected");
      // Row pairing the partial-shipment and no-shipment icons.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_part_ship.gif\" border=0 width=16 height=16></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Partial Order has been shipped</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_zero_ship.gif\" border=0 width=16 height=16>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  No part of order has been shipped");
      // Row pairing the payment-received and invoiced status icons.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_payment.gif\" border=0 width=16 height=16></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Payment received</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_invoiced.gif\" border=0 width=16 height=16>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Order has been Invoiced");
      // Final row pairing the deleted and closed purchase-order icons.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_deleted.gif\" border=0 width=16 height=16></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Deleted purchase order");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/order_gateway_closed.gif\" border=0 width=16 height=16>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Purchase order closed");
      // Closes the order section's nested tables.
      out.write("</b></font></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n");
      out.write("<p><font face=\"Arial, Helvetica, sans-serif\" size=\"1\" color=\"#000000\"><a href=\"#buttontop\">back\n  to top</a></font></p>\n");
     
      // Section targeted by the admin navigation link.
      out.write("<a name=\"admin\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellspacing=0>\n  <tr>\n    <td>\n      <table width=450 valign=top border=0 cellpadding=1 cellspacing=0>\n        <tr>\n          <td bgcolor='#757474' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">&nbsp;Administration");
      // The status icon is 24 pixels square; the workflow question icon beside it is 20.
      out.write("</font></b></font></td>\n        </tr>\n        <tr>\n          <td bgcolor='#777777' align=left>\n            <table width='100%' cellspacing=1 cellpadding=2 border=0>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/status_alert_icon.gif\" border=0 width=24 height=24></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>System\n                  notification of completed action");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/workflow_question.gif\" border=0 width=20 height=20>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  A workflow prompt requiring approval (i.e. accept or reject)");
      // Distribution icons are 20 wide by 24 high.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/distribution_single_icon.gif\" border=0 width=20 height=24></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Single\n                  user Distribution");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/distribution_group_icon.gif\" border=0 width=20 height=24>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Group Distribution");
      // Four alert icons at 20 pixels: error and informational here, system and warning in the
      // next row.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/alert_error_icon.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Error Alert");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/alert_info_icon.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Informational Alert");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/alert_system_icon.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  System Alert");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/alert_warning_icon.gif\" border=0 width=20 height=20></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Warning Alert");
      // Closes the administration tables.
      out.write("</b></font></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n");
      // This back-to-top paragraph starts with an extra newline, which affects only the source
      // whitespace.
      out.write("\n<p><font face=\"Arial, Helvetica, sans-serif\" size=\"1\" color=\"#000000\"><a href=\"#buttontop\">back\n  to top</a></font></p>\n");
     
      // Section targeted by the tree navigation link; it is the last section on the page.
      out.write("<a name=\"tree\"></a>\n<table width=450 border=0 bgcolor='#757474' cellpadding=0 cellspacing=0>\n  <tr>\n    <td>\n      <table width=450 valign=top border=0 cellpadding=1 cellspacing=0>\n        <tr>\n          <td bgcolor='#757474' align=left><font face='Arial, Helvetica, sans-serif' size=1 color='#ffffff'><b>\n            <font size=\"2\">&nbsp;Tree Icons");
      // Category tree icons come from the newlook image folder; later rows switch to the spec
      // folder.
      out.write("</font></b></font></td>\n        </tr>\n        <tr>\n          <td bgcolor='#777777' align=left>\n            <table width='100%' cellspacing=1 cellpadding=2 border=0>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/tree_item.gif\" border=0 width=20 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Leaf category with only <i>Items</i> in it");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/category_last.gif\" border=0 width=20 height=23></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Category or Sub-category with further sub-categories in it");
      // This label and some others in the section are not wrapped in b, so they render in normal
      // weight while their neighbours are bold.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/category_open_last.gif\" border=0 width=20 height=23></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'>Open\n                  category, displaying the tree under it");
      // Two 20-pixel connector images side by side make 40 pixels, inside the 60-pixel icon cell.
      out.write("</font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/tree_cross.gif\" border=0 width=20 height=25><img align=absmiddle src=\"/images/newlook/tree_hori.gif\" border=0 width=20 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Connectors for the hierarchies");
      // The expand and collapse glyphs are 13 by 25, narrower than the other tree images.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/tree_minus.gif\" border=0 width=13 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'>Collapse\n                  sub-categories ");
      out.write("</font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/newlook/tree_plus.gif\" border=0 width=13 height=25>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Expand sub-categories");
      // Spec tree images come from the /images/spec folder rather than the newlook folder used
      // elsewhere on the page.
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_leaf.gif\" border=0 width=20 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Leaf\n                  node on Spec Tree");
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_closed.gif\" border=0 width=20 height=25>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Closed node on Spec Tree; click to further expand");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_open.gif\" border=0 width=20 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>Open\n                  node on Spec Tree; click to collapse");
      // The cross and horizontal connector images sit together in one cell, as in the category
      // tree row above.
      out.write("</b></font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_cross.gif\" border=0 width=20 height=25><img align=absmiddle src=\"/images/spec/spec_map_tree_horizontal.gif\" border=0 width=20 height=25>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Spec Tree connectors");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_add.gif\" border=0 width=20 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'>Add\n                  node to spec tree");
      // The move-down and move-up arrows are 9 by 18 each, 18 pixels wide together.
      out.write("</font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_movedown.gif\" border=0 width=9 height=18><img align=absmiddle src=\"/images/spec/spec_map_tree_moveup.gif\" border=0 width=9 height=18>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Move/re-order nodes within a Spec Tree");
      out.write("</b></font></td>\n              </tr>\n              <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_detail.gif\" border=0 width=20 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'>View\n                  node details on a Spec Tree");
      out.write("</font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_remove.gif\" border=0 width=20 height=25>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Delete a spec tree node");
      // The save and close-window images are 57 by 25, the widest images in this table.
      out.write("</b></font></td>\n              </tr>\n\t\t\t  <tr>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_save.gif\" border=0 width=57 height=25></td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'>Save\n                  your Specification");
      out.write("</font></td>\n                <td bgcolor='#c4c4c4' width='60'><img align=absmiddle src=\"/images/spec/spec_map_tree_closewindow.gif\" border=0 width=57 height=25>\n                </td>\n                <td bgcolor='#c4c4c4'><font face='Arial, Helvetica, sans-serif' size=1 color='#000000'><b>\n                  Close the pop-up window");
      // Closes the tree section's tables.
      out.write("</b></font></td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n</table>\n");
      // Two empty paragraphs add space below the last table before body and html are closed. This
      // is the last write on the success path.
      out.write("<p>&nbsp;</p>\n<p>&nbsp;</p>\n</body>\n</html>\n");
     }catch( Throwable t ){
    	// On any throwable, unflushed output is discarded so the error output does not follow a
    	// half-written table. clearBuffer does not fail when earlier content was already flushed,
    	// but anything that auto-flush sent past 8192 characters has reached the client and stays
    	// there. The zero-size check covers a writer that has no buffer.
    	if (out != null && out.getBufferSize() != 0)
      		out.clearBuffer();
    	// Passes the throwable to the page context's exception handling. When getPageContext
    	// itself failed, pageContext is still null and nothing more is done with the throwable in
    	// this method.
    	if (pageContext != null) pageContext.handlePageException(t);
     }
	finally {
	    // Releases each pushed tag handler, popping the newest first, on both the success and the
	    // failure path.
	    while (!tags.empty()) {
	        ((Tag) tags.pop()).release();
	    }
     	// Returns the page context to the factory that created it, on success and on failure. It
     	// is skipped only when the factory was never obtained.
     	if (_jspFactory != null) _jspFactory.releasePageContext(pageContext);
   	}
	}
	/**
	 * Static, so one flag is shared by every instance of this class. Every request reads it in the
	 * double-checked block at the top of _jspService.
	 */
	private static boolean _jspx_inited = false;
	/**
	 * Initialisation hook run once under the lock before the first request is served. Its body is
	 * empty, so the first-request step only sets the flag.
	 */
	public final void _jspx_init()
  		throws JspException {
	}
}
