/*
 * Serves the detail page for an approval request. It checks the session login and page access,
 * writes the common page header, runs the action named by the doit parameter, and renders the
 * request with approve, reject, cancel or refresh controls. getRequest loads the request for the
 * user's effective company and stores it, with a BackLink, in the context's local context;
 * changeRequestStatus and displayDetails read that stored bean. Buttons post back to this same
 * page with doit set to one of the action constants, so every post runs its action and then
 * redraws the details. A session-scoped AustinContext carries user, database transaction, GUI and
 * performance state through all of these steps.
 */
package alerts;

import com.ibm.ccd.connectivity.common.Aggregation;
import com.ibm.ccd.connectivity.common.DbToMkt;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.RequestTypeEnum;
import common.error.AustinException;
import common.event.Enqueue;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.per.modules.ApprovalModule;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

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

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose _jspService handles every hit; the three package-private helpers each return
 * an HTML fragment that _jspService prints in the page body.
 */
public class request_detail extends HttpJspBase {


  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/request_detail.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

 /**
  * Page id of this page; it selects the menu, URL, title, privilege check, activity log entry and
  * performance record used in _jspService, and both forms post to its URL.
  */
 static int subMenu = ResourceList.PAGE_OBJ_REQUEST_DETAIL;
  /**
   * Local-context key under which getRequest stores the loaded GenAppReqRequest;
   * changeRequestStatus and displayDetails read the bean back from it.
   */
  private static final String REQUEST_OBJ = "request_obj";
  /**
   * Local-context key for the BackLink that getRequest builds; displayDetails adds it as a button
   * when it is present.
   */
  private static final String BACKLINKS = "backlinks";
  /**
   * Values of the doit form field: displayDetails puts them into the button scripts that call
   * submit_doit, and _jspService compares doit against them to pick the action.
   */
  private static final String APPROVE_REQUEST = "approve_request";
  private static final String REJECT_REQUEST = "reject_request";
  private static final String CANCEL_REQUEST = "cancel_request";
  /**
   * Sent by the hidden page_refresh_form together with request_id; it makes _jspService call
   * getRequest to reload the request.
   */
  private static final String GET_BY_ID = "get_by_id";
  /**
   * Parameter read by getRequest; page_refresh_form posts the id under the same literal name.
   */
  private static final String REQUEST_ID = "request_id";
  /**
   * Parameter carrying the approver's reason; the textarea that displayDetails writes uses the
   * same name.
   */
  private static final String RESPONSE_TXT = "response_txt";
  /**
   * Static, so it is shared by all instances; _jspService sets it inside a double-checked block so
   * _jspx_init runs once.
   */
  private static boolean _jspx_inited = false;

  /**
   * Changes request status to the status passed in as an argument.  The status
   * of the request should either be approved, rejected, or canceled, and the
   * context should have a valid request object in the local context.
   *
   * @param context A <code>AustinContext</code> instance
   * @param toStatus The status to which the request status should change.  Use
   * one of the enums from <code>RequestStatusEnum</code> option to change the
   * status.
   * @param responseText Optional text that explains the status change.
   * @return A dislay fragment indicating success or failure info.  The status
   * itself is not displayed -- that information can be ontained by called
   * displayDetails(..).
   */
  String changeRequestStatus(AustinContext context, RequestStatusEnum toStatus,
      String responseText) {
    // Fetched before the try so the catch block can log and show the same generic text.
    String failureMsg = context.getMessage(
        ResourceList.ALERT_ERROR_FAILED_TO_CHANGE_STATUS).toString();
    // Opens a transaction; the catch rolls it back and the finally cleans up the database context,
    // so every exit, including the early returns that never commit, ends with cleanUp.
    context.getDBContext().useTransaction();

    try {
      GenAppReqRequest requestBean = (GenAppReqRequest)context.getLocalContext()
                                     .get(REQUEST_OBJ);

      // Without a bean stored earlier by getRequest there is nothing to change, so the generic
      // failure is shown.
      if (requestBean == null)
        return UtilBean.showError(context, failureMsg);

      // confirm the user has privilege to change the status
      int userId = ((IUserData)context.getSecurityContext()).getUserId();
      int approverId = requestBean.getApproverId();
      int requesterId = requestBean.getRequesterId();

      // Approving and rejecting are open only to the approver; canceling to the approver or the
      // requester. Example: approver 7 and requester 9 — user 7 may do all three, user 9 may only
      // cancel, and any other user gets the insufficient-privileges message.
      if (!(
           (toStatus == RequestStatusEnum.REJECTED_ENUM
            && userId == approverId) ||
           (toStatus == RequestStatusEnum.APPROVED_ENUM
            && userId == approverId) ||
           (toStatus == RequestStatusEnum.CANCELED_ENUM
            && userId == approverId) ||
           (toStatus == RequestStatusEnum.CANCELED_ENUM
            && userId == requesterId))) {
          failureMsg = context.getMessage(
              ResourceList.ALERT_ERROR_NO_SUFFICIENT_PRIVILEGES).toString();
          return UtilBean.showError(context, failureMsg);
        }

      // a request that is already approved, rejected or canceled is not changed again
      GenAppReqRequest storedBean = GenAppReqRequestTable.getById(context, requestBean.getCmpId(), requestBean.getId());
      RequestStatusEnum currentStatus = RequestStatusEnum.getEnumFromDbName(
          (null != storedBean ? storedBean : requestBean).getStatus());
      if (currentStatus == RequestStatusEnum.APPROVED_ENUM
          || currentStatus == RequestStatusEnum.REJECTED_ENUM
          || currentStatus == RequestStatusEnum.CANCELED_ENUM)
        return UtilBean.showError(context, failureMsg);

      // change the status of the bean, set the response text, and the date
      requestBean.setStatus(toStatus.db);
      requestBean.setResponseTxt(responseText);
      requestBean.setResponseDate(new Date());

      // Modify the description text.  Replace the "Pending" text.
      String description = requestBean.getRequestTxt();
      String type = requestBean.getType();
      // Localized pending text expected inside the description; only for syndication requests is
      // it swapped for the localized outcome.
      String pendingString = context.getMessage(
          ResourceList.MKTPLACES_INFO_PENDING_APPROVAL).toString();

      if (toStatus == RequestStatusEnum.CANCELED_ENUM) {

        if (RequestTypeEnum.SYNDICATION_ENUM.db.equals(type))
          description = StringUtils.replaceString(description, pendingString,
              context.getMessage(ResourceList.ALERTS_INFO_CANCELLED).toString());
        else if (RequestTypeEnum.AGGREGATION_ENUM.db.equals(type)) {
        }

        // Each outcome enqueues its own event with the response text, the context's company id and
        // the acting user id, all as strings; for a cancel, _jspService always passes an empty
        // response text.
        Enqueue.enQueueRequestCancelled(context, responseText,
            Integer.toString(context.getCompanyId()),
            Integer.toString(((IUserData)context.getSecurityContext()).getUserId()));
      }
      else if (toStatus == RequestStatusEnum.APPROVED_ENUM) {

        if (RequestTypeEnum.SYNDICATION_ENUM.db.equals(type)) {
          // An approved syndication request sends its completion messages before its description
          // is rewritten.
          DbToMkt.sendCompletionMessages(context, requestBean);
          description = StringUtils.replaceString(description, pendingString,
              context.getMessage(ResourceList.ALERTS_INFO_APPROVED).toString());
        }
        else if (RequestTypeEnum.AGGREGATION_ENUM.db.equals(type)) {
          // An approved aggregation request has its load completed; its description is left as it
          // was.
          Aggregation.completeLoad(context, requestBean);
        }

        Enqueue.enQueueRequestApproved(context, responseText,
            Integer.toString(context.getCompanyId()),
            Integer.toString(((IUserData)context.getSecurityContext()).getUserId()));

      }
      else if (toStatus == RequestStatusEnum.REJECTED_ENUM) {

        if (RequestTypeEnum.SYNDICATION_ENUM.db.equals(type))
          description = StringUtils.replaceString(description, pendingString,
              context.getMessage(ResourceList.ALERTS_INFO_REJECTED).toString());
        else if (RequestTypeEnum.AGGREGATION_ENUM.db.equals(type)) {
        }

        Enqueue.enQueueRequestRejected(context, responseText,
            Integer.toString(context.getCompanyId()),
            Integer.toString(((IUserData)context.getSecurityContext()).getUserId()));

      }
      // Written back even when no replacement happened, so the saved bean always carries the
      // current text.
      requestBean.setRequestTxt(description);

      // All changed fields are written in one update and committed only after the queue and
      // type-specific steps succeed; an exception from any of them reaches the catch and rolls the
      // transaction back.
      GenAppReqRequestTable.updateAll(context, requestBean);
      context.getDBContext().commit();

      String statusChangeMsg = context.getMessage(
          ResourceList.ALERTS_INFO_REQUEST_STATUS_CHANGED).toString();

      // Returns only a success notice; the new status appears when displayDetails redraws the page
      // right after this call.
      return UtilBean.showResult(context, statusChangeMsg);

    } catch (Exception e) {
      Logger.getLogger("jsp." + "request_detail").error (failureMsg, e);
      context.getDBContext().rollback();
      return UtilBean.showError(context, failureMsg);
    } finally {
      context.getDBContext().cleanUp();
    }
  }

  /**
   * Establishes the local context for requests and breadcrumb information.
   * The request is stored under the key <code>REQUEST_OBJ</code> and the
   * back links are stored under the key <code>BACKLINKS</code>
   *
   * @param context A context
   * @param req A servlet request whose parameter <code>REQUEST_ID</code> is
   * the id of the request.
   * @return An empty string if successful, otherwise an error message.
   */
  String getRequest(AustinContext context,  HttpServletRequest req) {
    // Starts as failed and is cleared only when a bean is found, so a bad id, a missing row or an
    // exception all lead to the error message.
    boolean error = true;
    // checkRequestId turns the raw parameter into an int, and isRequestIdValid decides whether a
    // lookup is tried at all.
    int requestId = Checks.checkRequestId(req.getParameter(REQUEST_ID));

    try {

      if (Checks.isRequestIdValid(requestId)) {
        // The lookup uses the effective company id, so only requests of the company the user
        // currently acts for are found.
        int cmpId = ((IUserData)context.getSecurityContext()).getEffCmpId();
        GenAppReqRequest requestBean =
            GenAppReqRequestTable.getById(context, cmpId, requestId);

        if (requestBean != null) {
          error = false;
          context.getLocalContext().put(REQUEST_OBJ, requestBean);
        }
      }
    } catch (Exception e) {
    }

    // Stored on every call, even after a failed lookup; displayDetails reads it only when a
    // request bean is present.
    BackLink backlink = new BackLink(req);

    context.getLocalContext().put(BACKLINKS, backlink);

    if (error)
      return UtilBean.showError(context, context.getMessage(
         ResourceList.ALERT_ERROR_FAILED_TO_RETRIEVE_INFORMATION).toString());

    // An empty string lets _jspService print the result without checking it.
    return "";
  }

  /**
   * Generates an HTML table that displays the details about the request
   * stored in the local context.
   *
   * @param context A context
   * @param req A servlet request (not used).
   * @return A string that is an HTML fragment displaying the details.
   */
  String displayDetails(AustinContext context,  HttpServletRequest req) {
    // Cleared only after the whole fragment is built; a missing bean or any exception yields the
    // generic display error instead of partial HTML.
    boolean error = true;
    StringBuffer html = new StringBuffer(5000);
    ButtonList buttonList = new ButtonList();

    try {
      String NA = context.getMessage(ResourceList.ALERT_ERROR_NOT_AVAILABLE).toString();
      GenAppReqRequest requestBean = (GenAppReqRequest)context.getLocalContext()
                                                                   .get(REQUEST_OBJ);
      if (requestBean != null) {

        // repost_form posts back to this page; its hidden doit field is appended below, and the
        // submit_doit script that _jspService writes before this fragment fills it in.
        html.append("<form name=repost_form method=post action='" +
          Tools.getURL(context, subMenu) + "'>\n");

        // get the request type
        String requestType = NA;
        // Unknown type codes keep the not-available text.
        common.enum_.Enum requestTypeEnum = RequestTypeEnum.getEnumFromDbName(
                requestBean.getType());
        if(requestTypeEnum != null)
          requestType = requestTypeEnum.toString(context);

        // format the requester
        int requesterId = requestBean.getRequesterId();
        String requester = UtilBean.displayUser(context, requesterId);

        // format the approver
        int approverId = requestBean.getApproverId();
        String approver = UtilBean.displayUser(context, approverId);

        // get the request status
        RequestStatusEnum requestStatus = RequestStatusEnum.getEnumFromDbName(
            requestBean.getStatus());

        // An unrecognised status code is shown, and handled in every branch below, as pending.
        if(requestStatus == null)
          requestStatus = RequestStatusEnum.PENDING_ENUM;

        String status = requestStatus.toString(context);

        // format the request date
        String requestDate = NA;

        if (null != requestBean.getRequestDate())
          requestDate = context.getDateContext().formatDateAsUserSpecified(
                        requestBean.getRequestDate(), true);

        // format the response date; statuses 0, 4 and 5 are not reviewed yet
        String responseDate = NA;

        if (requestStatus.num == 0 || requestStatus.num == 5
            || requestStatus.num == 4) {
          responseDate = context.getMessage(
              ResourceList.ALERTS_INFO_NOT_YET_REVIEWED).toString();
        }
        else {
          if (null != requestBean.getResponseDate())
            responseDate = context.getDateContext()
                .formatDateAsUserSpecified(requestBean.getResponseDate(), true);
        }

        // get the text of the description
        String description = StringUtils.checkString(
             requestBean.getRequestTxt(), NA);

        // The reason comes from the response_txt field typed by the approver, so it is escaped
        // before going into a table cell; escapeHtml keeps null as null, and checkString is given
        // NA as the fallback.
        String reasonText = StringUtils.checkString(
             escapeHtml(requestBean.getResponseTxt()), NA);

        // rows have either four cells, or two cells where the second one
        // spans three columns

        String c[] = new String[4];
        // The same two arrays are refilled for each row after the previous addRow call.
        String d[] = new String[2];

        // A four-column table whose heading is the localized task approval title.
        TableBean table = new TableBean(null, context, subMenu,
             context.getMessage(
                 ResourceList.ALERTS_INFO_TASK_APPROVAL_INFORMATION).toString(),
             4, null, null, "");

        // display type and status
        c[0] = context.getMessage(ResourceList.GENERAL_INFO_TYPE).toString();
        c[1] = requestType;
        c[2] = context.getMessage(ResourceList.GENERAL_INFO_STATUS).toString();
        // The image's alt text doubles as the visible label beside the status icon.
        MessageBundle.Image image =
            ApprovalModule.getStatusImage(context, requestStatus);

        // Hack!  Without the enclosing table, the table cells are not
        // properly aligned.
        c[3] = "<table border=0><tr><td>" + image + "</td><td>"
               + image.getAlt() + "</td></tr></table>";
        table.addRow(c);

        // display requestor and submitted date
        c[0] = context.getMessage(ResourceList.GENERAL_INFO_REQUESTER).toString();
        c[1] = requester;
        c[2] = context.getMessage(ResourceList.ALERTS_INFO_SUBMITTED_ON).toString();
        c[3] = requestDate;
        table.addRow(c);

        // display approver and approved/rejected
        c[0] = context.getMessage(ResourceList.GENERAL_INFO_APPROVER).toString();
        c[1] = approver;

        // 1 = rejected, 2 = approved, 3 = canceled
        switch(requestStatus.num) {
          case 1:
              c[2] = context.getMessage(ResourceList.GENERAL_INFO_REJECTED_ON).toString();
              break;
          case 2:
              c[2] = context.getMessage(ResourceList.GENERAL_INFO_APPROVED_ON).toString();
              break;
          case 3:
              c[2] = context.getMessage(ResourceList.GENERAL_INFO_CANCELED_ON).toString();
              break;
          // Pending and the other undecided statuses get the generic date label, paired with the
          // not-yet-decided text set above.
          default:
              c[2] = context.getMessage(ResourceList.GENERAL_INFO_REVIEWED_ON).toString();
              break;
        }

        c[3] = responseDate;
        table.addRow(c);

        // display description txt
        d[0] = context.getMessage(ResourceList.GENERAL_INFO_DESCRIPTION).toString();
        d[1] = description;

        // A status-4 request shown to its own approver gets an extra localized message appended to
        // its description.
        if((requestStatus.num == 4) &&
               ((approverId == ((IUserData)context.getSecurityContext()).getUserId()))) {
          d[1] += context.getMessage(ResourceList.ALERTS_INFO_REVIEW_SYNDICATION).toString();
        }

        // The second cell spans the three remaining columns, so two-cell rows line up with the
        // four-cell rows above.
        table.addRow(d, new String[] {"", "colspan=3"});

        // Rejected and approved requests show the stored reason read-only.
        if(requestStatus.num == 2 ||
           requestStatus.num == 1) {
          d[0] = context.getMessage(ResourceList.GENERAL_INFO_REASON).toString();
          d[1] = reasonText;
          table.addRow(d, new String[] {"", "colspan=3"});
        }
        else if(requestStatus.num == 0 ||
                requestStatus.num == 5) {

          // Only statuses 0 and 5 are still open to action; the buttons depend on whether the
          // viewer is the requester, the approver or both. Example: a user who is both sees
          // cancel, approve and reject together.
          int userId = ((IUserData)context.getSecurityContext()).getUserId();

          // display the cancel button only to the requester
          if (requesterId == userId) {
             // Each button runs submit_doit with one action constant, which sets the doit field of
             // repost_form and posts it; _jspService then calls changeRequestStatus with the
             // matching status.
             buttonList.addButton(UtilBean.getSubmitButtonJS(context,
                 context.getMap(ResourceList.COMMON_MAP_CANCEL),
                  "onClick='submit_doit(\"" + CANCEL_REQUEST + "\"); return false'", true));
          }

          // display approve and reject buttons only to the approver
          if (approverId == userId) {
             d[0] = context.getMessage(ResourceList.GENERAL_INFO_REASON).toString();
             // Named like RESPONSE_TXT, so the typed reason is posted with approve or reject; the
             // cancel path ignores it.
             d[1] = "<textarea name=response_txt cols=60 rows=5></textarea>";
             table.addRow(d, new String[] {"", "colspan=3"});

             buttonList.addButton(UtilBean.getSubmitButtonJS(context,
                 context.getMap(ResourceList.COMMON_MAP_APPROVE),
                 "onClick='submit_doit(\"" + APPROVE_REQUEST + "\");return false;'", true));
             buttonList.addButton(UtilBean.getSubmitButtonJS(context,
                 context.getMap(ResourceList.COMMON_MAP_REJECT),
                 "onClick='submit_doit(\"" + REJECT_REQUEST + "\"); return false'", true));
          }
        }
        html.append(table.displayTable());
        // The hidden doit field must sit inside repost_form for submit_doit to set it.
        html.append("<input type=hidden name=doit>\n");
        html.append("</form>");

        BackLink backlink = (BackLink) context.getLocalContext().get(BACKLINKS);

        // Status 4 gets a refresh button that submits page_refresh_form, written later by
        // _jspService with doit set to get_by_id and the current request_id, which reloads the
        // bean.
        if(requestStatus.num == 4) {

          int userId = ((IUserData)context.getSecurityContext()).getUserId();
           buttonList.addButton(UtilBean.getSubmitButtonJS(context,
                           context.getMap(ResourceList.SCHEDULER_MAP_REFRESH),
                           "onClick='document.page_refresh_form.submit(); return false'",
                           true));
        }
        // Present only when getRequest has stored one in the local context.
        if (backlink != null)
          buttonList.addButton(context, backlink);

        // The buttons come after the closing form tag; their scripts reach the forms by name.
        html.append(buttonList);
        error = false;
      }
    } catch (Exception ex) {
    }
    if (error)
      return UtilBean.showError(context, context.getMessage(
         ResourceList.ALERT_ERROR_DISPLAYING_REQUEST).toString());

    return html.toString();
  }

  public final void _jspx_init() throws JspException{
  }

  /**
   * Replaces & first so the entities made by the later replacements are not escaped again: a<b
   * becomes a&lt;b, whereas doing & last would turn it into a&amp;lt;b. Null stays null.
   */
  private static String escapeHtml(String text) {
    if (text == null)
      return null;
    return text.replace("&", "&amp;").replace("'", "&#39;")
        .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Handles each hit: gets or creates the session context, sends unauthenticated users to login,
   * writes the header, runs the doit action and the details, then the footer, and forwards
   * elsewhere if a forward URL was set while the page was processed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspx_visibilityStack = new Stack();



    try {
      // Double-checked under the instance lock so concurrent first requests run _jspx_init only
      // once.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context joins a session, uses an 8192-character buffer and flushes automatically
      // when the buffer fills.
      pageContext = _jspFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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

// These headers ask browsers and proxies not to cache the page, so a reload always shows the
// current request status.
response.setHeader( "Pragma", "no-cache" );
response.setHeader( "Expires", "-1" );
response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");
    // Replaces the earlier ISO-8859-1 content type with the configured character set, which the
    // meta tag in the head repeats.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

    common.context.AustinContext ctx = null;
    // Locking the session makes finding or creating the AustinContext atomic, so concurrent
    // requests of one session share a single context.
    synchronized(session) {

      ctx = (common.context.AustinContext)pageContext.getAttribute(
        "ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){

        try {
          // Beans.instantiate creates the context through this class's loader; a missing class
          // becomes an InstantiationException and any other failure a ServletException.
          ctx = (common.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(),
            "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
          throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);}
    }

    out.write("\n");
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);


    // A trigo_login parameter reinitialises the context from the request; checkString with null as
    // the fallback yields null when the parameter is absent.
    String trigoLogin = StringUtils.checkString(
    fuzaoRequest.getParameter("trigo_login"), null);
    if(null != trigoLogin)
    {
        // this SHOULD be the very beginning of the contact.
        ctx.initializeContextFromRequest(fuzaoRequest);
    }
    if (!(((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()))
    {
        // the ctx is NOT presently valid -- i.e. there is no
        // current user login. We need to establish a login by
        // sending this page OFF to the proper place, then
        // coming back here.

        String returnPage = null;
        /*
        * Only the secure invoker page or an explicit login request
        * get a page to return to after the login.
        */
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
            null != trigoLogin) {
          // The return URL keeps the original query string so the same page and parameters can be
          // reopened after login; in every other case the forward URL is set to null.
          returnPage = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
        }

        ctx.getGUIContext().setJSPForwardURL(returnPage);
        out.write("\n");
        // The buffer is cleared so nothing written so far precedes the login page, and the method
        // returns right after the forward.
        out.clear();
        pageContext.forward(Tools.getURL(
                            ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        return;
    }

    try {

        // Registers this page with the current thread; the outer finally unregisters it.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        // Resets the performance log and opens the whole-page timer that the finally block closes.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // the page is flagged invalid when the user has no view privilege for it,
    // or when it is an Austin only page and the user is not Austin.
    // HELP_ pages are always OK to look at.
    boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
        && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
            ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
        && subMenu != ResourceList.PAGE_OBJ_RENDERER
        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // indexOf equal to 0 means the page id starts with HELP_; an invalid context makes the body
    // print a warning in place of the page content.
    if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
      ctx.setValid(false);
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

/** *********************************************** */
/**/
/** Austin Context Initialized - HTML Output Begins */
/**/
/** *********************************************** */

    int companyId = ctx.getCompanyId();
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
    out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");
  // font style for GB18030 locales
  String  localestyle="";
  // When the configuration value is on, this style is inserted into the popup cell that the show
  // script builds.
  if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
     localestyle="style=\"font-family:宋体-18030\"";
   
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( localestyle );
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Measures server time from here to the footer, where the difference is printed and recorded for
  // this page.
  AustinTimer timer = new AustinTimer();

    // A locale such as en_US_WIN is split on underscores into language en, country US and variant
    // WIN; missing parts stay empty, so en alone gives a locale with empty country and variant.
    if (null != fuzaoRequest.getParameter("locale")) {
     String lang_nls = fuzaoRequest.getParameter("locale");
     String language="",country="",variant="";
     // parse the locale
     java.util.StringTokenizer tok = new java.util.StringTokenizer(lang_nls, "_");
     if (tok.hasMoreTokens()) {
       language = tok.nextToken();
       if (tok.hasMoreTokens()) {
         country = tok.nextToken();
         if (tok.hasMoreTokens()) {
           variant = tok.nextToken();
         }
       }
     }
     ctx.getLocaleContext().setLocale(new Locale(language,country,variant));
    }
    //
    // If logging is turned on - register the hit.
    //
    if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1) {
      int userId = ((IUserData)ctx.getSecurityContext()).getUserId();

      int logCompanyId = companyId;

      // Users for whom isAustin is false are logged under their own company id; the others under
      // the context's current company id.
      if (!ctx.isAustin()) {
        logCompanyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
      }

      GenSecLogUseractivityTable.insert(ctx,
          new GenSecLogUseractivity(userId, logCompanyId, subMenu,
            new Date()));

    }

    //
    // Context initialization is now complete
    // safe to start useing the AustinContext
    //
    ctx.getLocalContext().setPage(subMenu);

    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the GUI look before the style sheet is written below.
    if(null != fuzaoRequest.getParameter("display_look")) {
            ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
        }

    //
    // Finally, display the page.
    //

    out.write("\n\n<html ");
    // Right-to-left regions get dir=RTL on the html element.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
            out.write(" dir=\"RTL\" ");
    }
    out.write(">\n<head>\n<title>");
    out.print(Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(UtilBean.getAppFont(ctx));
    out.write("\n\n");

// Session length in seconds, defaulting to 1800.
int maxInactiveInterval = StringUtils.checkInt(
  Configuration.getValue("max_inactive_interval"),
  1800);

// timeout popup when another 1/6 of the time is left.
int windowTimeOutInSeconds = maxInactiveInterval / 6;
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    // With the default 1800 seconds, windowTimeOutInSeconds is 300, so the script checks after
    // (1800 - 300) * 1000 = 1500000 ms and the warning names 300 / 60 = 5 minutes.
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(windowTimeOutInSeconds/60)+""}));
    // Confirming submits reset_session_form to blank.jsp to keep the server session alive, then
    // restarts the check timer.
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    // If a post happened in the meantime, the check is rescheduled for the remaining time, the
    // interval minus timeSinceLastPost.
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(windowTimeOutInSeconds/60)+""}));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    // IE4 browsers use a hidden iframe as the reset form's target; others get a small popup window
    // that asks and submits by itself.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - windowTimeOutInSeconds) * 1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// calculate the breadcrumb trail
StringBuffer breadCrumbsURL = new StringBuffer();
StringBuffer breadCrumbsJS = new StringBuffer();
// Starts from this page's menu; its colour scheme provides the separator image between crumbs.
TopMenu2 menu = ctx.getMenu(subMenu);
IColorScheme cs = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

        breadCrumbsURL.append(
                "<table cellspacing=0 cellpadding=1 border=0>" +
                " <tr> ");

        // The current page is the last crumb, shown bold and without a link.
        breadCrumbsJS.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        breadCrumbsJS.append("<b><font color='#111111'>");
        breadCrumbsJS.append(menu.getMainPageName(ctx));
        breadCrumbsJS.append("</font></b></td>");
        // use the parent chain to determine breadcrumbs for the page
    while ((menu.getParentMenu()) != null){

            // Each parent is put in front of what is built so far, so the trail reads from the top
            // down. Example: page C under B under A gives A, B, C; A has no parent and shows its
            // menu name, while B shows its main page name.
            menu = menu.getParentMenu();

            String itemName = null ==  menu.getParentMenu() ?
              menu.getName() :
              menu.getMainPageName(ctx);

            // Keeps the crumbs built so far so they can be appended after the new parent cell.
            StringBuffer str = breadCrumbsJS; breadCrumbsJS = new StringBuffer();

            breadCrumbsJS.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
            breadCrumbsJS.append(ctx.getPageURL(menu.getMainPageId()));
            breadCrumbsJS.append( "'><b><font color='#111111'>");
            breadCrumbsJS.append( itemName );
            breadCrumbsJS.append( "</font></b></a></td>");
            breadCrumbsJS.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
            breadCrumbsJS.append(str);
        }

        breadCrumbsURL.append( breadCrumbsJS );
        breadCrumbsURL.append( "</tr></table>");
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // Pages with the add flag hand a bookmark link, escaped for JavaScript, to the left frame's
  // LastVisitedModule when that frame and module exist.
  if (ctx.getPageAddFlag(subMenu)) {
    StringBuffer link = new StringBuffer();
    link.append("<a class=popupMenu target=rightframe href=\"");
    link.append(ctx.getPageURL(subMenu));
    link.append("\">");
    link.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    link.append(ctx.getPageTitle(subMenu));
    link.append("</td></a>");
    String bookmark_link = link.toString();
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu) );
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu);
    out.write("', '");
    out.print( StringUtils.escapeForJS(bookmark_link));
    out.write("');\n           }\n        }\n    }\n");

  } // if add flag
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The breadcrumb table replaces the content of the parent window's path_of_active_page element
    // when that element exists.
    out.print( breadCrumbsURL.toString() );
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // Writes the numeric page id and its string id as hidden inputs.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));


   // Reset to valid after the warning so the flag does not stay set in the session context for the
   // next page.
   if (!ctx.isValid()) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning" , -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
   } else {
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print(StringUtils.escapeForJS(
        ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print(StringUtils.escapeForJS(
            ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    // submit_doit is written before the buttons from displayDetails that call it; it sets the doit
    // field of repost_form and posts it.
    out.write("\n\n<script language='JavaScript'>\nfunction submit_doit(doitValue)\n{\n    var f = document.repost_form;\n    f.doit.value = doitValue;\n    f.submit();\n}\n</script>\n\n");
    out.write("\n\n");

// The default -1 matches no action, so a plain visit only draws the details.
String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
// The incoming request_id is echoed into page_refresh_form so a refresh reloads the same request.
String currentRequestId = StringUtils.checkString(fuzaoRequest.getParameter("request_id"), "-1");
String responseText = StringUtils.checkString(fuzaoRequest.getParameter(RESPONSE_TXT), "");

if (doit.equals(REJECT_REQUEST)) {
  out.println(changeRequestStatus(ctx, RequestStatusEnum.REJECTED_ENUM, responseText));
}
else if (doit.equals(APPROVE_REQUEST)) {
  out.println(changeRequestStatus(ctx, RequestStatusEnum.APPROVED_ENUM, responseText));
}
else if (doit.equals(CANCEL_REQUEST)) {
  // Cancel always passes an empty response text, even when the reason field was filled.
  out.println(changeRequestStatus(ctx, RequestStatusEnum.CANCELED_ENUM, ""));
}
else if (doit.equals(GET_BY_ID)) {
  // getRequest returns an empty string on success, so only an error message shows here.
  out.println(getRequest(ctx, fuzaoRequest));
}

// Runs after any action so the page shows the state that action left behind.
out.println(displayDetails(ctx, fuzaoRequest));
// A BackLink of the current request is written into page_refresh_form so its data is posted along
// with a refresh.
BackLink backlink = new BackLink(fuzaoRequest);
    out.write("\n\n<form method=post name=page_refresh_form action='");
    out.print(Tools.getURL(ctx, subMenu));
    out.write("'>\n<input type=hidden name=doit value=\"get_by_id\">\n<input type=hidden name=request_id value='");
    // the id comes from the request, so escape it for the attribute value
    out.print( currentRequestId.replace("&", "&amp;").replace("'", "&#39;")
        .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") );
    out.write("'>\n");
    out.print( backlink.getIntoForm() );
    out.write("\n</form>\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");
   } //test to assure access to the page.

    // Closes the body timer on both the warning path and the normal path.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
    try {
      // The server time is appended to the client-side performance string and recorded per page;
      // any failure here is only printed, so the footer is still written.
      timer.stop();
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable thowle) {thowle.printStackTrace();}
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
    catch (Throwable exc) {
    // On any error, the default output is a script that sends the top window to the static error
    // page.
    StringBuffer warningURL = new StringBuffer();
    warningURL.append("<script language=\"JavaScript\">\n");
    warningURL.append("top.document.location.href = \"");
        warningURL.append( Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) );
        warningURL.append( "\"\n" );
    warningURL.append("</script>\n");
        try {
          // Only exceptions other than AustinException are logged here.
          if ( !(exc instanceof AustinException) ) {
           Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
          }
          // When exception_visible is true and isAustin holds, the redirect is replaced by the
          // stack trace shown as an error message.
          if ("true".equals(Configuration.getValue("exception_visible", ""))
           && ctx.isAustin()) {
            CharArrayWriter w = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(w);
            exc.printStackTrace(pw);
            warningURL.setLength(0);
            warningURL.append(UtilBean.showError(ctx, w.toString()));
            pw.close();
          }
        }
        catch (Throwable t) {}
        finally {
          // Printed in finally so one of the two outputs is written even if building the trace
          // fails.
          out.println(warningURL.toString());
        }
    }
    finally {
        try {
          // Ends the page's database work, then opens a separate transaction only to dump the
          // performance log; a failure rolls that back and is logged under jsp.footer, and cleanUp
          // runs again either way.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        }
        catch (Throwable exc) {
          ctx.getDBContext().rollback();
          exc.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
        }
        finally {
          ctx.getDBContext().cleanUp();
        }
        // Pairs with registerJSP at the start of the body.
        FuzaoThread.unregisterThread();

    }

// forward to another page if one was set while the page was processed

if (
    (null != ctx)
    && (null != ctx.getGUIContext())
    && ctx.getGUIContext().isJSPForwardSet()
  )
{
    // The forward parameters become a query string: the first pair gets ?, later ones &, so a=1
    // and b=2 give ?a=1&b=2, in the map's iteration order.
    StringBuffer sb = new StringBuffer("");
    HashMap hm = ctx.getGUIContext().getJSPForwardParams();
    if (null != hm)
    {
        if (hm.size() > 0)
        {
            Set set = hm.entrySet();
            String key = "";
            String val = "";
            int n = 0;
            for (Iterator i = set.iterator(); i.hasNext();)
            {
                Map.Entry me = (Map.Entry)i.next();
                key = (String)me.getKey();
                val = (String)me.getValue();
                if (0 == n)
                {
                    sb.append("?" + key + "=" + val + "");
                }
                else
                {
                    sb.append("&" + key + "=" + val + "");
                }
                n++;
            }

        }
    }

    // the parameters are re-read from their UTF-8 bytes as ISO8859-1
    String tmpQuery = ctx.getGUIContext().getJSPForwardURL()
        + (new String(sb.toString().getBytes("UTF-8"), "ISO8859-1"));
    // Clearing the forward URL keeps the next page from forwarding again; the buffer is cleared so
    // only the target's output is sent.
    ctx.getGUIContext().setJSPForwardURL(null);

    out.clear();

    pageContext.forward(tmpQuery);
    return;
}
    out.write("\n");
    out.write("\n");
    out.write("\n");
    }
    catch (Throwable t) {
      // Unexpected failures discard buffered output before handing the exception to the page
      // context's handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    }
    finally {
      while (!_jspx_visibilityStack.empty()) ((Tag)_jspx_visibilityStack.pop()).release();
      // Returns the page context to the factory on every path, including the early returns after a
      // forward.
      if (_jspFactory != null) _jspFactory.releasePageContext(pageContext);
    }
    }
}
