/*
 * Serves a page for creating or editing a named group of distributions and saving which
 * distributions belong to it. Each request runs through _jspService. It gets or creates the
 * session-scoped AustinContext, sends users who are not logged in to the login page, checks the
 * view privilege, and writes the header scripts and breadcrumb path. On a "save" post it then
 * rebuilds the group's list from the pipe-separated "distributions" parameter and commits it.
 * getScreenHTML builds the form body: a name field and two list boxes, available and selected,
 * which page scripts move entries between. Finally the database context is committed and cleaned
 * up, and any pending forward set on the GUI context is carried out.
 */
package dalvetix;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.LocModeEnum;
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
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

/**
 * A servlet page whose static helpers build the form body and whose service method writes the
 * whole response, header to footer, into the page context's buffered writer.
 */
public class distribution_group extends HttpJspBase
{
    final static String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/distribution_group.jsp#1 $";
    final static String cvsTagName = "$Name:  $";

    // start - austin standard menu data
    static int subMenu = ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP;
    // austin standard menu data - end


    private static Distribution[] getAllDistributions( AustinContext ctx )
        throws AustinException
    {
          // Loads the distributions of the security context's effective company, not the user's
          // own company. The result may be null, and getScreenHTML builds placeholder lists in
          // that case.
          return Distribution.getByCompany( ctx, (((IUserData)ctx.getSecurityContext()).getEffCmpId()) );
    }

    // escapes text for use inside an HTML attribute value
    private static String escapeHtml( String text )
    {
        if( text == null )
            return text;
        // The ampersand must be replaced first; doing it later would turn the entities produced by
        // the other replacements into "&amp;lt;" and similar, double-escaping them. Null is
        // returned unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                   .replace("'", "&#39;").replace("\"", "&quot;");
    }

    //creates an _html page to be viewed by the user
    private static String  getScreenHTML( AustinContext ctx, int subMenu, DistributionGroup group  )
        throws AustinException
    {
        // A group whose id fails the distribution-id check counts as new. It gets an empty,
        // editable name field, while an existing group's escaped name is shown in a field that
        // drops focus on entry, so it cannot be typed into.
        boolean isnew = !Checks.isDistIdValid( group.getDistributionGroupId() );
        String[] rows;
        String rows2[];
        TableBean tableBean = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.DISTRIBUTION_INFO_DISTRIBUTION_GROUP).toString(), 3,
                                            null, null, "");
        //The following code adds tags for displaying group name
        String str[]=new String[1];
        int col[]=new int[1];
        // The name cell is passed to addRow together with col, whose single value goes with this
        // one cell; the list row later in the method is added without one.
        if(isnew)
          str[0]='<'+"center>"+'<'+'b'+'>'+ ctx.getMessage(ResourceList.DISTRIBUTION_INFO_GROUP_NAME).toString() +'<'+'/'+'b'+'>'+" <input type='text' name='group_name' size=30 maxlength=30> "+'<'+'/'+"center>";
        else
          str[0]='<'+"center>"+'<'+'b'+'>'+ ctx.getMessage(ResourceList.DISTRIBUTION_INFO_GROUP_NAME).toString() +'<'+'/'+'b'+'>'+" <input type='text' onfocus='blur()' name='group_name' size=30 maxlength=30 value='"+escapeHtml(group.getDistributionGroupName())+"'> "+
          '<'+"/center>";
        col[0]=3;
        tableBean.addRow(str,col);
        rows = new String[3];
        // The total list feeds the "available" box and the group's own list feeds the "selected"
        // box. An entry in both appears only as selected.
        Distribution[] DistributionArray_total = getAllDistributions( ctx );
        Distribution[] DistributionArray_group = group.getDistributions( ctx );
        HashMap remain;
        String [] valArrt1;
        String [] labelArrt1;
        String [] valArrt2;
        String [] labelArrt2;
        // When the company list is null, both boxes get a "no distributions available" header and
        // one blank entry instead. The group's list is then not read at all.
        if(DistributionArray_total!=null){
          // Keys are distribution ids as strings, so the group's ids can be removed by the same
          // key. Because this is a HashMap, the available box lists entries in hash order, not in
          // the order the query returned them.
          remain = new HashMap(DistributionArray_total.length);

          // NOTE: incoming FTP distributions are not offered in the available list
          for(int i=0; i<DistributionArray_total.length;++i)
            if( !(DistributionArray_total[i].getDistributionType()).equals( ((common.enum_.Enum) LocModeEnum.INCOMING_FTP_ENUM).db ) )
              remain.put(Integer.toString(DistributionArray_total[i].getDistributionId()),DistributionArray_total[i]);

          // Removing the group's members leaves only the unchosen distributions. A member id that
          // is not in the map, for example an incoming-FTP one, is removed with no effect.
          for(int i=0; i<DistributionArray_group.length;++i)
            remain.remove(Integer.toString(DistributionArray_group[i].getDistributionId()));
          // One extra slot holds the header entry at index 0. Example: 5 company distributions,
          // none incoming FTP, 2 of them in the group, gives 3 remaining and arrays of length 4.
          valArrt1 = new String[remain.size()+1];
          labelArrt1 = new String[remain.size()+1];
          // Index 0 of each box is a header, not a distribution. The savegroup script starts at
          // option 1 and demands at least two options, so the header is never saved.
          valArrt1[0]="A";
          labelArrt1[0]="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ctx.getMessage(ResourceList.DISTRIBUTION_INFO_AVAILABLE_DISTRIBUTIONS).toString()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
          Iterator it=remain.values().iterator();
          Distribution temp;
          // The loop runs remain.size() times and advances the value iterator once per pass, which
          // keeps it in step with the i+1 array slots.
          for(int i=0;i<remain.size();++i){
            temp=(Distribution)it.next();
            valArrt1[i+1]=Integer.toString(temp.getDistributionId());
            labelArrt1[i+1]=temp.getName().toString();
          }

          // The selected box follows the group's own order, with a header of value " " at index 0.
          valArrt2 = new String[DistributionArray_group.length+1];
          labelArrt2 = new String[DistributionArray_group.length+1];
          valArrt2[0]=" ";
          labelArrt2[0]="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ctx.getMessage(ResourceList.DISTRIBUTION_INFO_SELECTED_DISTRIBUTIONS).toString()+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
          for(int i=0; i<DistributionArray_group.length;++i){

            valArrt2[i+1]=Integer.toString(DistributionArray_group[i].getDistributionId());
            labelArrt2[i+1]=DistributionArray_group[i].getName();

          }
        }

        else{
          // Fallback for a null company list: two-entry arrays holding the header label with value
          // "A" and then a blank option.
          valArrt1 = new String[2];
          labelArrt1 = new String[2];
          valArrt1[0]="A";
          labelArrt1[0]="\t"+ctx.getMessage(ResourceList.DISTRIBUTION_INFO_NO_DISTRIBUTIONS_AVAILABLE).toString()+"\t";
          valArrt1[1]=" ";
          labelArrt1[1]=" ";
          valArrt2 = new String[2];
          labelArrt2 = new String[2];
          valArrt2[0]="A";
          labelArrt2[0]="\t"+ctx.getMessage(ResourceList.DISTRIBUTION_INFO_NO_DISTRIBUTIONS_AVAILABLE).toString()+"\t";
          valArrt2[1]=" ";
          labelArrt2[1]=" ";
        }
        // The control's name "availableList" is the name the page scripts use, through
        // document.per_form. Its handler calls addDistribution with this box as the source and
        // userList as the target, and returns false.
        SelectInputCtrl sel1 = new SelectInputCtrl( ctx, "availableList", labelArrt1, valArrt1 );
        sel1.setStyle( 2 );
        sel1.setSize( 10 );
        sel1.addJSEventHandler(1, new JSEventHandler( "addDistribution(document.per_form.availableList,document.per_form.userList);return false;" ));
        rows[0] = sel1.toString();
        // Include the 'Add' and 'Remove' buttons between the 2 select boxes
        rows[1] = UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_ADD),"onclick='addDistribution(document.per_form.availableList, document.per_form.userList);return false'",true)+'<'+"br"+'>'+UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.COMMON_MAP_REMOVE),"onclick='addDistribution(document.per_form.userList,document.per_form.availableList); return false'",true);
        // "userList" is the box savegroup reads. It joins the values of options 1 to n, each
        // followed by "|", into the hidden distributions field, for example "12|15|".
        SelectInputCtrl sel2 = new SelectInputCtrl( ctx, "userList", labelArrt2, valArrt2 );
        sel2.setStyle( 2 );
        sel2.setSize( 10 );
        sel2.addJSEventHandler(1, new JSEventHandler( "addDistribution(document.per_form.userList,document.per_form.availableList); return false;" ));
        rows[2] = sel2.toString();

        // The three cells make one row: available box, buttons, selected box.
        tableBean.addRow(rows);
        rows2 = new String[1];
        col = new int[1];
        // The commit button does not submit directly. savegroup checks the name and the member
        // count, sets doit to "save" and then submits per_form.
        rows2[0]='<'+"center>"+ UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),"onclick='savegroup( document.per_form.userList);return false;'",true,null) ;
        rows2[0]=rows2[0]+'<'+'/'+"center>";
        col[0]=4;
        tableBean.addRow(rows2,col);
        return tableBean.displayTable();
    }
    /**
     * Set once by the double-checked block at the start of _jspService. The flag is static but the
     * lock is this instance.
     */
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException {
    }

    /**
     * Handles one request and writes the full page. An inner try covers the work after login: if
     * anything fails it writes an error redirect script instead of the rest of the page, and the
     * database commit and thread cleanup in its finally block always run.
     */
    public void _jspService(HttpServletRequest request,  HttpServletResponse response)
    	throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        // Tags pushed here are released in the outermost finally block. This method pushes none,
        // so the stack stays empty.
        Stack childTagStack = new Stack();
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
            // This content type is set again with Const.CHARSET_VALUE once the header comments
            // have been written.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The page uses the session, an 8192-byte buffer and autoflush. The later out.clear()
            // calls before a forward only work while nothing has yet been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            ((JspWriter)out).write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");

// These three headers tell browsers and proxies not to cache the page, so each visit reloads the
// current group state.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires",  "-1" );
response.setHeader("Cache-Control", "no-cache");

            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n\n");
     response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
            ((JspWriter)out).write("\n");
    AustinContext ctx = null;
    // Locking on the session means concurrent requests from one session create at most one
    // AustinContext and store it once.
    synchronized ( session )
    {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if( ctx == null )
        {
            try
            {
                // Created through Beans.instantiate with this class's loader. A failure surfaces
                // as InstantiationException or ServletException and ends the request in the outer
                // catch.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch( ClassNotFoundException exc ) {
                throw new InstantiationException(exc.getMessage());
            }
            catch( Exception exc ) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }

            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
    ((JspWriter)out).write("\n");
    FuzaoRequest fuzaoRequest = new FuzaoRequest ( request );

    // When a trigo_login parameter is present, the context takes its login data from this request
    // before the validity check below.
    if( null != StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null) )
        ctx.initializeContextFromRequest(fuzaoRequest);

    // Users without a valid login are forwarded to the login page. The return comes before the
    // inner try, so neither the database cleanup nor the thread unregistering runs, though the
    // page context is still released.
    if ( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
    {
        // The return URL is recorded only for the secure-invoker page or when trigo_login was
        // sent; otherwise null is stored as the forward URL.
        String pageid = null;
        if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
             || null != StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null) )
            pageid =     fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();

        // this lets the login handler know where to send the login.
        ctx.getGUIContext().setJSPForwardURL(pageid);
            ((JspWriter)out).write("\n");
         out.clear();
        pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
    }

    try {
        // Registers this thread under the page URL; it is paired with unregisterThread in the
        // inner finally block.
        FuzaoThread.registerJSP(ctx.getPageURL( subMenu ));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL( subMenu ));
        boolean noPrivilege = false;

        // The page counts as unprivileged when the user lacks the page's "__view" action and the
        // page is not one of the listed exempt pages.
        if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
            !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
            (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && (subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)) {
            noPrivilege = true;
        } // if

        // Either a missing privilege or an Austin-only page seen by a non-Austin user marks the
        // context invalid. The body section then shows a warning in place of the form.
        if (noPrivilege || (ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin()))) //if no privilege or Austin only page and you're not an austin person then don't allow access
        {
            // indexOf != 0 means the page id does not start with "HELP_", so help pages are never
            // blocked here.
            if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) // check to see if this is help, if it is, then allow
                ctx.setValid( false );
        } // if

        ctx.getGUIContext().setCurrentSubMenu( subMenu );
        int compId = ctx.getCompanyId();

            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
            ((JspWriter)out).write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
   String fontStr = "";
        // When the GB18030 setting is "on", the popup tooltip script gets an inline font-family
        // style; otherwise fontStr stays empty.
        if( Configuration.getValue("GB18030_enabled", "off" ).equals("on") )
            fontStr = "style=\"font-family:\u5b8b\u4f53-18030\"";
   
            ((JspWriter)out).write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            ((JspWriter)out).write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(fontStr);
            ((JspWriter)out).write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // Server time is measured with this timer, which is stopped and reported in the footer script.
    AustinTimer timer = new AustinTimer();

    // Locale passed in the query string, in the form language_country_variant (eg. en_US_Win)
    if( null != fuzaoRequest.getParameter("locale") )
    {
        // The locale value is split on "_": "en_US_Win" gives language en, country US, variant
        // Win, and "fr" gives fr with empty country and variant. Any tokens after the third are
        // ignored.
        String localeString = fuzaoRequest.getParameter("locale");
        String thislanguage = "";
        String thiscountry = "";
        String thisVariant = "";
        StringTokenizer st = new StringTokenizer(localeString, "_");
        if( st.hasMoreTokens() )
        {
            thislanguage = st.nextToken();
            if( st.hasMoreTokens() )
            {
                thiscountry = st.nextToken();
                if( st.hasMoreTokens() )
                {
                    thisVariant = st.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(thislanguage, thiscountry, thisVariant));
    }

    // Bit 0 of the user's log flag turns on activity logging. For example, flag 3 gives 1&3 = 1
    // and logs, while flag 2 gives 0 and skips it.
    int logfl = ((IUserData)ctx.getSecurityContext()).getLogFlag();
    if((1&logfl)==1){
      int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      int companyId;
      // Austin users are logged against the context's current company id, and all other users
      // against their own company.
      if(ctx.isAustin())
         companyId=compId;
      else
         companyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();


      GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(userId, companyId, subMenu, new Date()));
    } // if

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // Setup the gui according to any parameters passed in via the query string
    if ( null != fuzaoRequest.getParameter("display_look") )
    {
        // A display_look parameter rebuilds the GUI look before the stylesheet is written.
        ctx.getGUIContext().buildLook( fuzaoRequest.getParameter("display_look") );
    } // if

            ((JspWriter)out).write("\n\n<html ");
    // Locales in a bidi region get dir="RTL" on the html element.
    if( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) )
    {
            ((JspWriter)out).write(" dir=\"RTL\" ");
    } // if
            ((JspWriter)out).write(">\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            ((JspWriter)out).write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            ((JspWriter)out).write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            ((JspWriter)out).write("\n<script src=\"/js/tools.js\"></script>\n\n");
            ((JspWriter)out).write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            ((JspWriter)out).write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            ((JspWriter)out).write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            ((JspWriter)out).write("\n\n");

        // The session warning uses the inactive interval, 1800 seconds by default, minus a sixth
        // of it. With 1800: maxSecondsToRun = 300, the timers fire at (1800-300)*1000 = 1,500,000
        // ms, and the message says 300/60 = 5 minutes. Integer division drops remainders.
        int seconds = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800 );
        int maxSecondsToRun = (seconds / 6);
            ((JspWriter)out).write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {(maxSecondsToRun / 60) + "" }));
            ((JspWriter)out).write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {(maxSecondsToRun / 60) + "" }));
            ((JspWriter)out).write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((seconds - maxSecondsToRun) * 1000);
            ((JspWriter)out).write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            ((JspWriter)out).write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


    StringBuffer sb = new StringBuffer();
    StringBuffer sbMenu = new StringBuffer();
    // Builds the breadcrumb. It starts with the current page name, without a link, then climbs the
    // parent menus, putting a linked cell and a separator in front each time, so the root ends up
    // leftmost.
    TopMenu2 tm2 = ctx.getMenu(subMenu);
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(tm2.getColorSchemeName());
    sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    sbMenu.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbMenu.append("<b><font color='#111111'>");
    sbMenu.append(tm2.getMainPageName(ctx));
    sbMenu.append("</font></b>");
    sbMenu.append("</td>");

    while( tm2.getParentMenu() != null )
    {
        tm2 = tm2.getParentMenu();
        // The top-level menu, the one with no parent, shows its own name; intermediate menus show
        // their main page name.
        String menuName = null == tm2.getParentMenu() ? tm2.getName() : tm2.getMainPageName(ctx);

        // Keeping the old buffer and appending it after the new cell is how each parent is placed
        // in front of what was built so far.
        StringBuffer temp = sbMenu;
        sbMenu = new StringBuffer();
        sbMenu.append("<td valign='middle' nowrap style='font-size:7pt'>");
        sbMenu.append("<a target=rightframe href='");
        sbMenu.append(ctx.getPageURL( tm2.getMainPageId() ));
        sbMenu.append("'><b><font color='#111111'>");
        sbMenu.append(menuName);
        sbMenu.append("</font></b></a>");
        sbMenu.append("</td>");
        sbMenu.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
        sbMenu.append(temp);
    }
    sb.append(sbMenu);
    sb.append("</tr></table>");
            ((JspWriter)out).write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


	// For pages with the add flag, a link to this page is handed to the left frame's
	// LastVisitedModule, if that frame and object exist, after escaping for a JavaScript string.
	if ( ctx.getPageAddFlag( subMenu ) )
	{
		String tmpBookmarkHTML = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+
								 "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
								 ctx.getPageTitle(subMenu) + "</td></a>";

            ((JspWriter)out).write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print( ctx.getPageId(subMenu) );
            ((JspWriter)out).write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print( subMenu );
            ((JspWriter)out).write("', '");
            out.print(StringUtils.escapeForJS(tmpBookmarkHTML));
            ((JspWriter)out).write("');\n           }\n        }\n    }\n");
	} // if
            ((JspWriter)out).write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // The breadcrumb table is written into the parent window's path_of_active_page
            // element, if that element exists.
            out.print( sb.toString() );
            ((JspWriter)out).write("\";\n    }\n}\n\n</script>\n\n");
            out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
            out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL( subMenu ));

            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL( subMenu ));
        // The invalid flag is reset to true after the warning because the context is shared by the
        // session; left false, it would block the next page too.
        if( !ctx.isValid() )
        {
            out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1) );
            out.println( "You do not have privilege to access this page." + "<br>" );
            out.println( ctx.getGUIContext().getLook().endParagraph() );
            ctx.setValid( true );
        }
        else
        {
            // Smart Renderer JS variables
    ((JspWriter)out).write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
            ((JspWriter)out).write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
            ((JspWriter)out).write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    ((JspWriter)out).write("\n\n<!-- i18n_begin by jdoe, 2004-07-17 -->\n");
    ((JspWriter)out).write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n\n<!-- i18n_end -->\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n<script language='JavaScript'>\n     function savegroup(userList){\n       var save_form,copyOption;\n       var dummy;\n       save_form=document.per_form;\n       if(save_form.group_name.value==\"\"){\n            showError(\"");
            out.print( ctx.getMessage(ResourceList.DISTRIBUTION_ERROR_PLEASE_ENTER_GROUP_NAME).toString() );
            ((JspWriter)out).write("\");\n            return false;\n       }\n       else save_form.doit.value=\"save\";\n       var distributions=\"\" ;\n       if(userList.length<2){\n           showError(\"");
            out.print( ctx.getMessage(ResourceList.DISTRIBUTION_ERROR_GROUP_SHOULD_CONTAIN_DISTRIBUTIONS).toString() );
            ((JspWriter)out).write("\");\n           return false;\n       }\n       for(i=1;i<userList.length;i++){\n           distributions=distributions+userList.options[i].value+\"|\";\n       }\n       save_form.distributions.value=distributions.toString();\n       save_form.submit();\n     }\n\n</script>\n\n");
    ((JspWriter)out).write("\n");
  // Missing parameters get defaults: group name "0", distributions "", and doit "-1". Only a doit
  // of exactly "save" triggers a save.
  String groupName = StringUtils.checkString(fuzaoRequest.getParameter("group_name"), "0");
  int groupId = Checks.checkGroupId( fuzaoRequest.getParameter("groupId") );
  String distributions = StringUtils.checkString( fuzaoRequest.getParameter("distributions"), "" );
  String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
  BackLink back = new BackLink(fuzaoRequest); // display back table



  // A valid groupId loads the existing group; otherwise the bean stays unsaved and the form shows
  // the new-group layout.
  DistributionGroup group_bean =  new DistributionGroup(ctx);
  if(Checks.isGroupIdValid(groupId))
    group_bean.setById(ctx, groupId);

  // The save replaces the member list instead of merging it: the list is cleared, the name set,
  // and each "|"-separated token added. StringTokenizer skips empty tokens, so "12|15|" adds ids
  // 12 and 15.
  if( doit.equals("save")){ //save group

       try{
               group_bean.clearList();
               group_bean.setDistributionGroupName(groupName);
               StringTokenizer st = new StringTokenizer(distributions,"|");
      int counter=0;
               while(st.hasMoreTokens()){
          group_bean.addDistribution(Checks.checkDistId(st.nextToken()));
          counter++;
               }
               // Any exception during the rebuild or the commit shows the failure message, and the
               // page carries on to render the form from the bean's current state.
               group_bean.commitToDb(ctx);
         out.println( UtilBean.showResult(ctx, ctx.getMessage( ResourceList.DISTRIBUTION_INFO_COMMIT_SUCCESSFUL ).toString()));
          }
      catch(Exception e){
        out.println( UtilBean.showError(ctx,ctx.getMessage( ResourceList.DISTRIBUTION_INFO_FAILED_TO_SAVE_CONFIGURATION ).toString()));
    }

  }

            ((JspWriter)out).write("\n\n<form method=\"post\" name=\"per_form\" action=\"");
            // The form posts back to this page. The hidden doit field stays empty unless savegroup
            // sets it, so other submits do not save.
            out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP) );
            ((JspWriter)out).write("\" onSubmit='return setupForSubmit()'>\n    <input type=\"hidden\" name=\"doit\" value=\"\">\n    <input type=\"hidden\" name=\"distributions\">\n    <input type=\"hidden\" name=\"groupId\" value='");
            // The group id travels with the form, so the next post edits the same group.
            out.print( group_bean.getDistributionGroupId() );
            ((JspWriter)out).write("'>\n    <input type=\"hidden\" name=\"delete_page\" value=\"0\">\n    ");
            out.print( back.getIntoForm() );
            ((JspWriter)out).write("\n    <p>\n        ");
             // The lists are built after any save, so the boxes show the membership just
             // committed.
             out.println( getScreenHTML(ctx, subMenu, group_bean  )); 
            ((JspWriter)out).write("\n    </p>\n</form>\n<br>\n");
            out.print(back.displayBackTable(ctx));
            ((JspWriter)out).write("\n\n\n");
            out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) ); 
            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n\n<!-- start footer -->\n\n");
        }

        // Closes the body timing begun before the privilege warning or the form.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
            ((JspWriter)out).write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

        // A failure in timing or in the performance update is printed and ignored, so the footer
        // still renders.
        try {
            timer.stop();
            out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
        } catch( Throwable thr ) {
            thr.printStackTrace();
        }
            ((JspWriter)out).write("\n// alert(sPerformance);\n</script>\n\n");
        out.println( ctx.getGUIContext().getLook().displayBottomRow(subMenu) );
            ((JspWriter)out).write("       \n\n</body>\n</html>\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n\n");
            ((JspWriter)out).write("\n");
    }
    catch( Throwable thr )
    {
        // By default the error output is a script that sends the top window to the static error
        // page.
        String errors = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                        + "</script>\n";

        try
        {
            // Exceptions that are not AustinException are logged under "jsp.footer" before being
            // reported.
            if( !(thr instanceof AustinException) )
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", thr);
            } // if

            // The stack trace replaces the redirect only when the exception_visible setting is
            // "true" and the user is an Austin user.
            if( "true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() )
            {
                CharArrayWriter carray = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(carray);
                thr.printStackTrace(pw);
                errors = UtilBean.showError(ctx, carray.toString());
                pw.close();
            } // if
        }
        catch ( Throwable thr2 )
        {
            // Do nothing as if this fails, then we cannot report the errors and so just continue
        }
        finally
        {
            // Writing in finally means the redirect or the trace is sent even if logging or
            // formatting failed.
            out.println( errors );
        }
    } // catch
    finally
    {
        try
        {
            // The request's database work is cleaned up first; then a new transaction writes the
            // performance log dump and commits. If that fails it is rolled back and logged, and
            // cleanup runs again in every case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL( subMenu ));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } // try
        catch ( Throwable thr )
        {
            ctx.getDBContext().rollback();

            thr.printStackTrace();

            Logger.getLogger("jsp.footer").error("Performance: rollback", thr);
        } // catch
        finally
        {
            ctx.getDBContext().cleanUp();
        } // finally

        // Unregistering here matches the registration made at the start of the inner try, whatever
        // the outcome.
        FuzaoThread.unregisterThread();
    } // finally

    // This is used to support forwards to the jsp which must also include a number of parameters
    if ( null != ctx  &&  null != ctx.getGUIContext()  &&  ctx.getGUIContext().isJSPForwardSet() )
    {
        StringBuffer strBuffer = new StringBuffer("");
        HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != fwdParams  &&  fwdParams.size() > 0)
        {
            // The first parameter gets "?" and the rest "&", in HashMap order; {a=1, b=2} may give
            // "?a=1&b=2" or "?b=2&a=1".
            int paramCount = 0;
            for (Iterator iter = fwdParams.entrySet().iterator(); iter.hasNext();) {
                Map.Entry objectMapEntry = (Map.Entry) iter.next();
                String key = (String)objectMapEntry.getKey();
                String value = (String)objectMapEntry.getValue();
                if (paramCount == 0)
                    strBuffer.append( "?" + key + "=" + value + "");
                else
                    strBuffer.append( "&" + key + "=" + value + "");
                paramCount++;
            } // for
        } //if

        // The query text is encoded as UTF-8 and the bytes are read back as ISO8859-1. ASCII stays
        // the same, and each other character becomes one Latin-1 character per UTF-8 byte.
        String target = ctx.getGUIContext().getJSPForwardURL() +
            new String( strBuffer.toString().getBytes("UTF-8"), "ISO8859-1");
        // Ensure only one forward can take place - it's a one off
        ctx.getGUIContext().setJSPForwardURL(null);
        // Discards the page already written to the buffer. JspWriter.clear throws IOException if
        // content has already been flushed, and the outer catch then handles it.
        out.clear();
        pageContext.forward(target);
        return;
    }

            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
            ((JspWriter)out).write("\n");
        } catch( Throwable t ) {
            // On any uncaught failure the unsent buffer is discarded and the page context reports
            // the exception.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases any tags and then the page context, whether the request ended normally, by
            // forward, or by exception.
            while(!childTagStack.empty())
                ((Tag)childTagStack.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
