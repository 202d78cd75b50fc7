/*
 * Serves a page that lists the company's specification maps in a sortable table. Users with the
 * spec-map modify privilege can delete a map or start a new one, and each entry links to view,
 * edit or spec pages. _jspService does the work in order: it loads or creates the session context,
 * sends unauthenticated users to login, checks page privileges, and writes the header, menu path
 * and session-timeout scripts. It then handles a delete request and builds the table row by row
 * through populateRow, whose buttons fill and submit hidden forms written at the end. A finally
 * block closes the performance log and database context, and a forward URL left on the GUI context
 * is followed last.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ISpecMap;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SpecMapType;
import common.error.AustinException;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Page that lists all specification to specification mappings.<br><br>
 *
 * $Name$
 **/
public class mapping_console extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

   /**
    * Page identifier used for every lookup keyed by this page: its URL, menu, title, privilege
    * name, activity log entry, table state and performance keys.
    */
   static int subMenu = ResourceList.PAGE_OBJ_MAPPING_CONSOLE;
   static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/mapping_console.jsp#1 $";
   static final String cvsTagName = "$Name$";

  /**
  * Populates one row based on one entry of the spec map list.<br>
  *
  * @param austin           The context.
  * @param resultRow        The spec map entry as returned by the query.
  * @param row              Array that will hold the row.
  *
  * @return boolean         true if the row has been populated and should be displayed.
  **/
  private boolean populateRow(AustinContext austin,
                             String[] resultRow,
                             String[] row) {
  	// The query row is read by position: 0 map id, 1 name, 2 type as stored in the database, 3 and
  	// 4 source category group id and name, 5 and 6 destination group id and name, 7 and 8 source
  	// spec id and name, 9 and 10 destination spec id and name. Names are HTML-escaped before they
  	// go into markup; ids are inserted as they are.
  	String specMapId = resultRow[0];
  	String specMapName = StringUtils.escapeForHTML(resultRow[1]);
  	// Checked for each row; it decides whether the delete and edit buttons appear, and without it
  	// column 0 shows "-".
  	boolean hasModify = ((ISecurityAccessHandler)austin.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec_map);
  	
  	// hack: if a map name ends with " (generated during feed)" then we
  	// do *not* display it in the view.
  	if (specMapName.endsWith(" (generated during feed)")) {
  		// Returning false makes the caller skip addRow, so nothing of this entry is shown.
  		return false;
  	}
  
  	String specMapType  = resultRow[2];
  	
  	String srcCategoryGroupId = resultRow[3];
  	String srcCategoryGroupName = StringUtils.escapeForHTML(resultRow[4]);

  	String dstCategoryGroupId = resultRow[5];
  	String dstCategoryGroupName = StringUtils.escapeForHTML(resultRow[6]);
  	
  	String srcSpecId   = resultRow[7];
  	String srcSpecName = StringUtils.escapeForHTML(resultRow[8]);

  	String dstSpecId   = resultRow[9];
  	String dstSpecName = StringUtils.escapeForHTML(resultRow[10]);
  	
  	
  	// The type's num picks how the source and destination columns are drawn below, and its
  	// toString gives the type label for column 1.
  	common.enum_.Enum t = SpecMapType.getEnumFromDbName(specMapType);
  	
  	
  	// row[0]
  	if (hasModify) {
  		// The delete button calls the page script submitMapDeleteForm with the map id, which posts
  		// back to this console with doit set to delete_map.
  		row[0] = UtilBean.getSubmitButtonJS(austin,
  	                                   austin.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
  	                                   "onclick='submitMapDeleteForm(\"" + specMapId + "\"); return false'",
  	                                   true,
  	                                   null);
  	} else {
  		row[0] = "-";
  	}

  	// row[1]
  	row[1] = t.toString(austin);

  	// row[2]
  	row[2] = "<a href='' onClick='submitMapEditForm(\"" + specMapId + "\", \"" + srcCategoryGroupId + "\", \"" + srcSpecId + "\", \"" + dstSpecId + "\"); return false'>" +
  	         specMapName +
  	         "</a>";

  	// row[3+4]
  	switch (t.num) {
  	// Types 0 and 1 link both ends to the spec tree page through submitSpecEditForm. Type 2 links
  	// only the source spec and shows the destination category group name as text, type 3 does the
  	// reverse, and type 4 shows both group names without links. Example: a type 2 row with source
  	// spec A and destination group G gets a link labelled A in column 3 and plain G in column 4.
  	case 0:
  	case 1:
  		row[3] = "<a href='' onClick='submitSpecEditForm(\"" + srcSpecId + "\"); return false'>" +
  		         srcSpecName +
  		         "</a>";
  		
  		row[4] = "<a href='' onClick='submitSpecEditForm(\"" + dstSpecId + "\"); return false'>" +
  		         dstSpecName +
  		         "</a>";
  		break;

  	case 2:
  		row[3] = "<a href='' onClick='submitSpecEditForm(\"" + srcSpecId + "\"); return false'>" +
  		         srcSpecName +
  		         "</a>";
  		
  		row[4] = dstCategoryGroupName;
  		break;
  		
  	case 3:
  		row[3] = srcCategoryGroupName;
  		
  		row[4] = "<a href='' onClick='submitSpecEditForm(\"" + dstSpecId + "\"); return false'>" +
  		         dstSpecName +
  		         "</a>";
  		break;
  		
  	case 4:
  		row[3] = srcCategoryGroupName;
  		row[4] = dstCategoryGroupName;
  		break;
  		
  	}
  	

  	// Column 5 holds a small nested table so the view and edit buttons sit side by side in one
  	// cell. The view button is always present and submits the map edit form with doit set to
  	// view_map.
  	row[5] = "<table><tr><td><center>";
  	
  	// view button
  	row[5] += UtilBean.getSubmitButtonJS(austin,
                                         austin.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON),
                                         "onclick='submitMapViewForm(\"" + specMapId + "\", \"" + srcCategoryGroupId + "\", \"" + srcSpecId + "\", \"" + dstSpecId + "\"); return false'",
                                         true,
                                         null);

	row[5] += "</td>";
  	row[5] += "<td>";
  	
  	// edit button
  	if (hasModify) {
  		// Added only with the modify privilege; it passes the same four ids as the name link in
  		// column 2.
  		row[5] += UtilBean.getSubmitButtonJS(austin,
  	                                    austin.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON),
  	                                    "onclick='submitMapEditForm(\"" + specMapId + "\", \"" + srcCategoryGroupId + "\", \"" + srcSpecId + "\", \"" + dstSpecId + "\"); return false'",
  	                                    true,
  	                                    null);
  	}
  	row[5] += "</center></td></tr></table>";
  	
    // True tells _jspService to add the filled array as a table row.
    return true;
  	
  }

/**
 * Static flag shared by every instance of this servlet; it is set after _jspx_init has run, and
 * _jspService re-checks it inside a lock before calling init.
 */
private static boolean _jspx_inited = false;

/**
 * Per-servlet initialisation hook whose body is empty, so the first-request check in _jspService
 * only sets the flag.
 */
public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
}

/**
 * Writes the whole page into the buffered JspWriter, so a forward must clear the buffer first; the
 * outer catch clears it and hands any failure to the page context, and the outer finally releases
 * tag handlers and the page context in every case.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse  response) throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session     = null;
    ServletContext  application = null;
    ServletConfig config      = null;
    JspWriter out       = null;
    Object page         = this;
    JspWriter _jspx_out     = null;

// Any tag handler on this stack is released in the outer finally.
Stack<Tag> _bodyTagStack =new Stack<Tag>();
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
      // Page context with the session enabled, an 8192-character buffer and autoflush; until the
      // buffer fills nothing is committed, which lets the later clear-and-forward calls work.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config  = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n\n");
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
  
	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires","-1");
	response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
		
	// Sets the content type again with the configured charset, the same value written into the
	// meta tag in the head.
	response.setContentType("text/html; charset="+Const.CHARSET_VALUE);

      out.write("\n");

	AustinContext austin =null;
	// Locking on the session makes the lookup and the creation one step, so concurrent requests of
	// one session share a single stored context. A missing class is rethrown as
	// InstantiationException; any other creation failure is wrapped in a ServletException.
	synchronized (session) {
	 	  austin = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (austin == null){
    	try {
            austin = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class "+"common.context.AustinContext", exc);
        }
    	pageContext.setAttribute("ctx", austin, PageContext.SESSION_SCOPE);}
 	}

      out.write("\n");
  
	FuzaoRequest p = new FuzaoRequest(request);
	// The trigo_login value falls back to null, so the context is reinitialised from this request
	// only when the parameter supplies a value, and this happens before the validity check.
	String s_trigo_login = StringUtils.checkString(p.getParameter("trigo_login"),null);
	if (null!=s_trigo_login){
		austin.initializeContextFromRequest(p);
	}
	if (!((ISecurityAuthenticationHandler)austin.getSecurityContext()).isValid()) {
		String s_jspLocation = null;
		// The requested URL and query are kept for after login only on the secure-invoker page or
		// when a login parameter came with the request; otherwise the forward URL is set to null.
		if ((subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null!=s_trigo_login))
			s_jspLocation = p.getRequestURI()+"?"+p.getQueryString();
		austin.getGUIContext().setJSPForwardURL(s_jspLocation);
      out.write('\n');
      // Clearing the buffer drops the blank lines already written, since forward needs an
      // uncommitted response.
      out.clear();
  
		pageContext.forward (Tools.getURL(austin, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

      return;   
	}
	try {
		// Registers this page URL for the current thread; the matching unregisterThread call is in
		// the outer finally.
		FuzaoThread.registerJSP(austin.getPageURL(subMenu));

	    // Inserts a startline in the and of the page log.
	    //
	    austin.getPerfLog().reset();
	    // Outermost performance section; its end and the log dump happen in the finally block, so
	    // they run even when the page fails.
	    austin.getPerfLog().begin("Page::"+austin.getPageURL(subMenu));
	        
	    // true when the user lacks the view privilege for this page
	    boolean noPriv = ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && 
	                      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
	                      !((ISecurityAccessHandler)austin.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austin.getPageId(subMenu)+"__view")) && 
	                      (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && 
	                      (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
	                      (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
	                      (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)); 
	    // Pages carrying the austin-only flag are refused whenever isAustin is false.
	    boolean austinOnlyDenied = 
	        (austin.getPageAustinOnlyFlag(subMenu) && !austin.isAustin());
	    
	    // Page ids starting with HELP_ are exempt, because indexOf must return 0 for the check to
	    // be skipped. Marking the context invalid makes the body print a privilege warning instead
	    // of the list.
	    if ((noPriv || austinOnlyDenied) && austin.getPageId(subMenu).indexOf("HELP_")!=0) {
	    	austin.setValid(false);
	    }
	    
	    austin.getGUIContext().setCurrentSubMenu(subMenu);
	    
	    // Company id used for the spec map query and, for isAustin users, as the company of the
	    // activity log entry.
	    int userCompanyId=austin.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by rdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by rdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

     String styleFont = "";     
     // When the GB18030_enabled setting is "on", a font-family style is printed into the popup
     // script below; otherwise an empty string goes there.
     if(Configuration.getValue("GB18030_enabled","off").equals("on")){
			styleFont ="style=\"font-family:\u5b8b\u4f53-18030\""; 			
			 }

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The show script displays the selected option's text in a popup. It first opens an
      // invisible zero-width popup to read the text's scrollWidth, hides it, then reopens the
      // popup at the mouse offset with that width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tkim, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(styleFont);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

	// Server-side timer stopped near the footer; its difference is printed into the page and
	// recorded against this page.
	AustinTimer pageTimer = new AustinTimer();

    // Externalize locale.
    if (null!=p.getParameter("locale")) {
    	// The locale parameter is split on underscores into language, country and variant, and
    	// missing parts stay empty. Example: "en_US" gives language en, country US and an empty
    	// variant, while "fr" gives only a language.
    	String selLocale = p.getParameter("locale"); 
	    String Language="";
	    String Country="";
	    String Variant="";
	    StringTokenizer st = new StringTokenizer(selLocale, "_");
	    if (st.hasMoreTokens()) {
	    	Language = st.nextToken();
	    	if (st.hasMoreTokens()) {
	    		Country=st.nextToken();
		    	if (st.hasMoreTokens()) {
		    		Variant=st.nextToken();
		    	}
	    	}
	    }
	    austin.getLocaleContext().setLocale(new Locale(Language, Country, Variant));
    }
    // Externalize locale.


     // LOG SECURITY EVENT
    if ((1&((IUserData)austin.getSecurityContext()).getLogFlag())==1) {
    // Activity is logged only when the lowest bit of the user's log flag is set; flag 3 logs and
    // flag 2 does not. For isAustin users the event is recorded against the current company rather
    // than the user's own.
    int userId  = ((IUserData)austin.getSecurityContext()).getUserId();
    int eventCompanyId = austin.isAustin()?userCompanyId:((IUserData)austin.getSecurityContext()).getCompanyId();
    common.gendb.GenSecLogUseractivity event = new common.gendb.GenSecLogUseractivity(userId, eventCompanyId, subMenu, new java.util.Date());
    common.gendb.GenSecLogUseractivityTable.insert(austin, event);
    }

	austin.getLocalContext().setPage(subMenu);
    // Header timing starts here and ends just before the body section begins; both sit inside the
    // outer Page section.
    austin.getPerfLog().begin("Page::Header::"+austin.getPageURL(subMenu));

 	// A display_look value rebuilds the GUI look, whose style sheet, paragraphs, scroller and
 	// bottom row are used later on this page.
 	if (null!=p.getParameter("display_look")) {
 		austin.getGUIContext().buildLook(p.getParameter("display_look"));
 	}


      out.write("\n\n<html ");
// Right-to-left direction is set on the html element for bidi locales.
if (LocaleUtils.isBidiRegion(austin.getLocaleContext().getLocale())) { 
              out.write(" dir=\"RTL\" ");
 } 
              out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(austin, subMenu)  );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont()  );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( austin.getGUIContext().getLook().getStyleSheet()  );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(austin)  );
      out.write("\n\n");

    // Treats max_inactive_interval as seconds, defaulting to 1800, and warns one sixth before
    // expiry. With 1800, warnInterval is 300, the scripts wait (1800-300)*1000 = 1500000 ms, and
    // the message says 5 minutes. A value below 6 makes warnInterval 0, so the check waits the
    // full interval.
    int maxInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
    int warnInterval = maxInterval/6;

      // Both timer scripts compare the time since the last post with the same threshold. When it
      // is reached they ask to reset the session by submitting reset_session_form to /blank.jsp;
      // otherwise they re-arm for the time remaining. IE4 submits through a hidden iframe, and
      // other browsers write the form into a small popup window.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warnInterval/60) + ""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warnInterval/60) + ""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInterval-warnInterval)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(austin) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// Builds the breadcrumb: divPathTmp starts as the current menu's page name, and each pass of
	// the loop puts the parent's link and a separator in front. For menu C under B under A the
	// cells read A, separator, B, separator, C. The root menu shows its name; other parents show
	// their main page name.
	StringBuffer divPath = new StringBuffer();
	StringBuffer divPathTmp = new StringBuffer();
	
	TopMenu2 tm = austin.getMenu(subMenu);
	IColorScheme color = austin.getGUIContext().getColorScheme(tm.getColorSchemeName());
	divPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	divPathTmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	divPathTmp.append("<b><font color='#111111'>");
	divPathTmp.append(tm.getMainPageName(austin));
	divPathTmp.append("</font></b></td>");

          
	
	while (tm.getParentMenu()!=null){
		tm = tm.getParentMenu();
		// it isn't a root menu if it has a parent menu
		String tm_name = tm.getParentMenu()==null?tm.getName():tm.getMainPageName(austin);
		// The text built so far is kept in divPathTmp2 and appended after the new parent cell,
		// which is what places each parent in front.
		StringBuffer divPathTmp2 = divPathTmp;
		divPathTmp = new StringBuffer();
		divPathTmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
		divPathTmp.append(austin.getPageURL(tm.getMainPageId()));
		divPathTmp.append("'><b><font color='#111111'>");
		divPathTmp.append(tm_name);
		divPathTmp.append("</font></b></a></td>");

		divPathTmp.append("<td valign='middle'>"+color.getSeparatorImgTag(austin)+"</td>");
		divPathTmp.append(divPathTmp2);
	}
		
		divPath.append(divPathTmp);
		divPath.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

			// Pages with the add flag register a link with the left frame's LastVisitedModule,
			// reached through three nested frames[0] lookups. Each level is checked for null, so
			// the script does nothing outside that frame layout. The link HTML is escaped for a
			// JavaScript string literal.
			if (austin.getPageAddFlag(subMenu)) {
				String tmp = "<a class=popupMenu target=rightframe href=\"" + 
				               	austin.getPageURL(subMenu) + "\">" +
				               "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
				               austin.getPageTitle(subMenu) + "</td></a>";
				out.print("\n   page_bookmark_mylinks_submenu_id = '"+ austin.getPageId(subMenu) +"';\n");

				// add the link to the bookmark
				out.print("   var trigoframe = top.frames[0];\n"
				          +"    if (trigoframe != null)\n"
				          +"    {\n"
				          +"        var contentframe = trigoframe.frames[0];\n"
				          +"        if (contentframe != null)\n"
				          +"        {\n"
				          +"           var leftfrm = contentframe.frames[0];\n"
				          +"           if (leftfrm != null\n"
				          +"               && leftfrm.LastVisitedModule != null\n"
				          +"               && leftfrm.LastVisitedModule.instance != null)\n"
				          +"           {\n"
				          +"               leftfrm.LastVisitedModule.instance.addLink('"+subMenu+"', '"+StringUtils.escapeForJS(tmp)+"');\n"
				          +"           }\n"
				          +"        }\n"
				          +"    }\n");
			}
			
      // The breadcrumb table is written into the parent window's path_of_active_page element when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( divPath.toString()  );
      out.write("\";\n    }\n}\n\n</script>\n\n");
		// Hidden inputs carrying the numeric and string page ids, written outside any form.
		out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
		out.println("<input type=hidden name=pageStr value='"+austin.getPageId(subMenu)+"'>");
		// for page perf. We switch from measuring the header to the body time now.
		austin.getPerfLog().end("Page::Header::"+austin.getPageURL(subMenu));
		austin.getPerfLog().begin("Page::Body::"+austin.getPageURL(subMenu));
		
		
		// An invalid context here means the privilege check above denied access, so only a warning
		// paragraph is written.
		if (!austin.isValid()) {
			out.println(austin.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
			out.println("You do not have privilege to access this page.<br>");
			out.println(austin.getGUIContext().getLook().endParagraph());
			// Restores the flag on the session-scoped context, so the denial affects only this
			// request.
			austin.setValid(true);
		} else {

      // SMARTRENDERER holds two localized messages escaped for JavaScript string literals.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(austin.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(austin.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // These scripts fill hidden fields of the forms written at the end of the page and submit
      // them. View and edit go to the spec map page with doit set to view_map or edit_map. Delete
      // changes the action so it reposts to this console with delete_map, and new map posts the
      // chosen type.
      out.write("\n\n<script language=\"JavaScript\">\nfunction submitSpecEditForm(specId, specType) {\n    var f = document.spec_edit_form;\n    f.specid.value = specId;\n    f.submit();\n    return true;\n}\n\nfunction submitMapViewForm(specMapId, ctgId, srcSpecId, dstSpecId) {\n    var f = document.map_edit_form;\n    f.spec_map_id.value = specMapId;\n    f.sel_ctg_id.value = ctgId;\n    f.srcspec_id.value = srcSpecId;\n    f.dstspec_id.value = dstSpecId;\n    f.doit.value = 'view_map';\n    f.submit();\n    return true;\n}\n\nfunction submitMapEditForm(specMapId, ctgId, srcSpecId, dstSpecId) {\n    var f = document.map_edit_form;\n    f.spec_map_id.value = specMapId;\n    f.sel_ctg_id.value = ctgId;\n    f.srcspec_id.value = srcSpecId;\n    f.dstspec_id.value = dstSpecId;\n    f.doit.value = 'edit_map';\n    f.submit();\n    return true;\n}\n\nfunction submitMapDeleteForm(specMapId) {\n    var f = document.map_edit_form;\n    f.spec_map_id.value = specMapId;\n    f.action = '");
      out.print( Tools.getURL(austin, ResourceList.PAGE_OBJ_MAPPING_CONSOLE) );
      out.write("';\n    f.doit.value = 'delete_map';\n    f.submit();\n    return true;\n}\n\nfunction submitNewMapForm(mapType) {\n    var f = document.new_map_form;\n    f.map_type.value = mapType;\n    f.submit();\n    return true;\n}\n</script>\n\n");
      out.write("\n\n");

	// doit falls back to "-1" when absent; that value matches no action, so a plain request only
	// lists maps.
	String doIt = StringUtils.checkString(p.getParameter("doit"),"-1");
	
	boolean hasSpecMapModifyPrivilege = ((ISecurityAccessHandler)austin.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec_map);

	// delete the selected spec map
	if ("delete_map".equals(doIt) && hasSpecMapModifyPrivilege) {
		// The delete runs in its own transaction. If getSpecMapById returns null the message stays
		// empty but the commit still happens. A positive toDB(1) result gives a success message
		// with the map name, and any other result gives a failure message. An exception rolls back
		// and shows an error, and cleanUp always runs.
		String result = "";
		austin.getDBContext().useTransaction();
		try {
			int specMapId = StringUtils.checkInt(p.getParameter("spec_map_id"), -1);
			ISpecMap specMap = austin.getCatalogMgr().getSpecMapById(specMapId);
			if (null != specMap) {
				if (specMap.toDB(1) > 0) {
					result += austin.getMessage(ResourceList.CATEGORY_INFO_SPEC_MAP_DELETE_SUCCESSFULL, new Object[] {((INamed)specMap).getName()}).toString();
				} else {
					result += austin.getMessage(ResourceList.CATEGORY_INFO_SPEC_MAP_COULD_NOT_BE_DELETE, new Object[] {((INamed)specMap).getName()}).toString();
				}
			}
			austin.getDBContext().commit();
			out.println(UtilBean.showResult(austin, result));
		} catch (Exception e) {
			austin.getDBContext().rollback();
			out.println(UtilBean.showError(austin, austin.getMessage(ResourceList.CATEGORY_ERROR_DELETING_SPEC_MAP_FROM_DATABASE).toString(), e));
		} finally {
			austin.getDBContext().cleanUp();
		}
	}

		// Adds this console as the newest back link; its fields are written into each form at the
		// end so the target pages can return here.
		BackLink back = new BackLink(p);
		ButtonList buttonList = new ButtonList();
		String backURL = Tools.getURL(austin, subMenu);
			
			// make the new pointer to this page and show in the category path. 
		String backTitle = " "+ austin.getMessage(ResourceList.CATEGORY_INFO_MAPPING_CONSOLE).toString();
		BackLink newBackLink = back.addNewLink(backURL,backTitle,"");
		
		// Fetches the map rows for the user's company, each a String array that populateRow reads
		// by position.
		String[][] spec_map_list = QueryExec.getSpecMapList(austin, userCompanyId, 999999999, 999999999);

		if(0 != spec_map_list.length) {
			// The six headers match the six columns populateRow fills; the first and last are
			// blank because they hold buttons. The sort flags make only type, name, source and
			// destination sortable, and default column 2 is the name.
			String [] head = {
					"",
					austin.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
					austin.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
					austin.getMessage(ResourceList.CATALOG_INFO_SOURCE).toString(),
					austin.getMessage(ResourceList.CATALOG_INFO_DESTINATION).toString(),
					"",
					};
			
			boolean [] sort = {
					false, true, true, true, true, false
				};

			TableBean table = new TableBean(p, austin, subMenu,austin.getMessage(ResourceList.CATEGORY_INFO_MAPPING_CONSOLE).toString(), head.length, head, null, "");

			table.setMsgIfEmpty(austin.getMessage(ResourceList.CATEGORY_INFO_NO_MAPPINGS_AVAILABLE).toString());

			table.setSortColumns(sort);
                        table.setConfigurable(true);
			table.setDefaultSortColumn(2);

			// The head array doubles as the row buffer: populateRow overwrites its entries, and
			// addRow receives it only when populateRow returns true.
			for(int i = 0; i < spec_map_list.length; i++) {
				if(populateRow(austin, spec_map_list[i], head)) {
					table.addRow(head);
				}
			}
	
			// If there was no data added to the table then define some outer table attributes
			if (table.getNumberOfRows()==0)
				table.setOuterTableInfo("width=100%");
				
			out.println(table.displayTable());
			
		} else {
			// With no rows at all, a one-column table carrying only the empty message is shown.
			TableBean table = new TableBean(null, austin, subMenu, austin.getMessage(ResourceList.CATEGORY_INFO_MAPPING_CONSOLE).toString(),1,null,null);
			table.setMsgIfEmpty(austin.getMessage(ResourceList.CATEGORY_INFO_NO_MAPPINGS_AVAILABLE).toString());
			out.println(table.displayTable());
		}
		
		// The new map button reads the type chosen in the spec_map_type drop-down, which sits in
		// its own small form added as a second button.
		if (hasSpecMapModifyPrivilege) {
			buttonList.addButton(UtilBean.getSubmitButtonJS(austin, austin.getMap(ResourceList.CATALOG_MAP_NEW_MAP), "onClick='submitNewMapForm(document.spec_map_type_form.spec_map_type.value); return false'", true));
			
			buttonList.addButton(
			    "<table border=0 cellspacing=0 cellpadding=0><tr>" +
			    "<form name='spec_map_type_form'>" +
			    "<td>" + SpecMapType.newDropDown(austin, "spec_map_type") + "</td>" +
			    "</form>" +
			    "</tr></table>"
			);
		}
		
		
		// After a delete request the back link is left out of the button list.
		if (!"delete_map".equals(doIt)) {
			buttonList.addButton(austin, back);
		}
		
  
      out.write("\n<p>\n\n");
      out.print( austin.getGUIContext().getLook().getScroller(subMenu, buttonList)  );
      out.write("\n\n");
      out.print( buttonList.display() );
      // Hidden target forms for the scripts above: map_edit_form and new_map_form post to the spec
      // map page, spec_edit_form to the spec tree with doit view, and export_many_form opens in a
      // new window. Each carries the back link fields.
      out.write("\n\n<form method=post name=map_edit_form action='");
      out.print( Tools.getURL(austin, ResourceList.PAGE_OBJ_SPEC_MAP) );
      out.write("'>\n<input type=hidden name=doit value=edit_map>\n<input type=hidden name=sequence value=5>\n<input type=hidden name=spec_map_id>\n<input type=hidden name=sel_ctg_id>\n<input type=hidden name=srcspec_id>\n<input type=hidden name=dstspec_id>\n");
      out.print( newBackLink.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=new_map_form action='");
      out.print( Tools.getURL(austin, ResourceList.PAGE_OBJ_SPEC_MAP) );
      out.write("'>\n<input type=hidden name=doit value=new_map_with_type>\n<input type=hidden name=sequence value=2>\n<input type=hidden name=map_type>\n");
      out.print( newBackLink.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=spec_edit_form action='");
      out.print( Tools.getURL(austin, ResourceList.PAGE_OBJ_SPEC_TREE) );
      out.write("'>\n<input type=hidden name=doit value=view>\n<input type=hidden name=specid>\n");
      out.print( newBackLink.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=export_many_form action='");
      out.print( Tools.getURL(austin, ResourceList.PAGE_OBJ_IMPEXP_SPEC) );
      out.write("'  TARGET=\"_blank\">\n<input type=hidden name=doit value=''>\n");
      out.print( newBackLink.getIntoForm() );
      out.write("\n</form>\n\n");
      out.print( TableBean.displayForm(austin, p, subMenu) );
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

	} // end else of if (!austin.isValid())
    // Ends the body timing for both the normal and the denied path, since it sits after the
    // privilege branch.
    austin.getPerfLog().end("Page::Body::"+austin.getPageURL(subMenu));

      // Client time is measured from initialTime, set by a script in the head.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    try {
    	// A failure while stopping the timer or recording the figure only prints a stack trace, so
    	// the footer still renders.
    	pageTimer.stop();
    	out.println("sPerformance += \"[Server (ms): "+ pageTimer.getDiff() + "]\";");
		AustinPerformance.update(subMenu, pageTimer.getDiff());
    }
    catch (Throwable t) {
    	t.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(austin.getGUIContext().getLook().displayBottomRow(subMenu));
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


	}catch(Throwable e) {
		// The default error output is a script that sends the top window to the static error page.
		// A stack trace replaces it only when exception_visible is "true" and isAustin holds.
		// Anything thrown while building it is swallowed, and the finally prints errorText either
		// way.
		String errorText = "<script language=\"JavaScript\">\n" +
						   "top.document.location.href = \"" + Tools.getURL(austin, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
						   "</script>\n"; 
		try {
			if (!(e instanceof AustinException)) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", e);
			}

			if ("true".equals(Configuration.getValue("exception_visible","")) && austin.isAustin() ) {
				CharArrayWriter writer = new CharArrayWriter(1000);
	      		PrintWriter printer = new PrintWriter(writer);
	      		e.printStackTrace(printer);
				errorText = UtilBean.showError(austin, writer.toString());
				printer.close();
			
			}
		} catch (Throwable t) {
		} finally {
			out.println(errorText);
		}
	} finally {
        try{
        	// Cleans the database context, ends the Page section, then dumps the performance log
        	// inside a fresh transaction that is committed, or rolled back and logged on failure.
        	// The context is cleaned again, and the thread is unregistered afterwards.
        	austin.getDBContext().cleanUp();
        	austin.getPerfLog().end("Page::" + austin.getPageURL(subMenu));
        	austin.getDBContext().useTransaction();
        	austin.getPerfLog().dump();
	        austin.getDBContext().commit();
        }
        catch(Throwable e){
        	austin.getDBContext().rollback();
        	e.printStackTrace();
        	Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        }
        finally {
        	austin.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
	}
    
    // A forward URL set on the GUI context while the page ran is followed now. Its parameters
    // become a query string with "?" before the first pair and "&" before the rest, so entries a=1
    // and b=2 give ?a=1&b=2 in the map's iteration order.
    if (null != austin && null != austin.getGUIContext() && austin.getGUIContext().isJSPForwardSet()) {
    	String jspForwardURL = austin.getGUIContext().getJSPForwardURL();
    	    	
    	StringBuffer params = new StringBuffer("");
    	HashMap m = austin.getGUIContext().getJSPForwardParams();
    	if (null != m && m.size()>0) {
    		int i=0;
    		for (Iterator it = m.entrySet().iterator(); it.hasNext();i++) {
        		Map.Entry entry = (Map.Entry)it.next();
        		String key   = (String)entry.getKey();
        		String value = (String)entry.getValue();
        		if (i==0)
        			params.append("?" + key + "=" + value + "");
        		else 
        			params.append("&" + key + "=" + value + "");
        	}
    	}
    	// The UTF-8 bytes are reread as ISO8859-1, so each byte becomes one character; é becomes
    	// two characters. The stored URL is then cleared so a later request does not follow it
    	// again, and the output is cleared because forward needs an uncommitted response.
    	jspForwardURL = jspForwardURL+new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
    	austin.getGUIContext().setJSPForwardURL(null);
    	out.clear();
    	pageContext.forward(jspForwardURL);
    	
    }

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
        // For any failure not handled above, buffered output is discarded when a buffer exists,
        // and the throwable is passed to the page context's error handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
// Releases any tag handlers left on the stack before the page context is returned to the factory.
while (!_bodyTagStack.empty()) {
((Tag)_bodyTagStack.pop()).release();
}
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
