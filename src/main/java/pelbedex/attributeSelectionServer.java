/*
 * Answers XML requests from an attribute-selection client; the "doit" parameter picks the action.
 * Action 0 lists the locales and spec types available in the current context, which is either an
 * attribute group or the whole company. Action 1 searches and returns one page of either specs or
 * spec nodes. Paging uses a count query, then a range query. Each page is preceded by a security
 * block holding the modify_spec privilege. The context comes from the existing session attribute
 * "ctx". The root element attributeSelectionServer is opened before the action runs and closed in
 * a finally block.
 */
package pelbedex;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.AttributeSelection;
import com.ibm.ccd.element.interfaces.IAttrGroup;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.IQuery;
import common.db.Int1DProcessor;
import common.db.String2DProcessor;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.enum_.gen.AttributeSelectionServerEnum;
import common.enum_.gen.CommonAttributesEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class attributeSelectionServer extends HttpJspBase
{
static int subMenu = common.locale.ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;

private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");

/**
 * Parses browseMaxResults and listMaxResults with parseInt, so a missing or non-numeric value
 * throws and ends up in the caller's catch; listMaxResults sets the page size. A missing start
 * gives 0, and isSpecOnly is true only for the text "true" in any letter case.
 */
private static void search(AustinContext ctx, JspWriter out, HttpServletRequest request)
        throws Exception, IOException
{
    String searchSelection = request.getParameter("searchSelection");
    
    AttributeSelection attributeSelection = new AttributeSelection(ctx, searchSelection);

    int browseMaxResults = Integer.parseInt(request.getParameter("browseMaxResults"));
    int listMaxResults = Integer.parseInt(request.getParameter("listMaxResults"));
    
    int start = StringUtils.checkInt(request.getParameter("start"), 0);
    
    boolean isSpecOnly = Boolean.valueOf(request.getParameter("isSpecOnly"));
    
    if (isSpecOnly)
    {
        renderXmlForSpecList(ctx, out, attributeSelection, listMaxResults, 
                start);
    } else
    {
        renderXmlForList(ctx, out, attributeSelection, listMaxResults, start);
    }
}

/**
 * Writes the security privileges and one page of the selected spec nodes,
 * grouped by spec, marking the primary key nodes.
 * 
 * @param ctx
 * @param out
 * @param attributeSelection
 * @param maxResults
 * @param start
 * @throws AustinException
 * @throws IOException
 */
private static void renderXmlForList(AustinContext ctx, JspWriter out, AttributeSelection attributeSelection, int maxResults, int start)
        throws AustinException, IOException
{
    // Row columns as read below: 0 spec name, 1 spec id, 2 node's spec id, 3 node name, 4 node id,
    // 5 localized flag ("yes" means localized), 6 upper-cased spec name, 7 node order.
    String query = attributeSelection.getNodesQueryStr(
            "spc_name, spc_id, nod_spec_id, nod_name, nod_id, noa_localized.noa_value, " +
            " upper(spc_name), noh_order"
            , true);

    IQuery q = ctx.getDBContext().newQuery(query);
    // The total count comes before paging; with start 40, page size 20 and count 50, end is 50 and
    // the nodes element reports start 40, end 50, count 50.
    int[] counts = (int[]) q.getCountQuery().execute(Int1DProcessor.inst());
    int count = counts[0];
    int end = Math.min(start + maxResults, count);

    boolean canModifySpec = 
        ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec);
    
    out.println("<security>");
    out.println("<privilege name=\"modify_spec\" access=\"" +  
            canModifySpec + "\"/>");

    out.println("</security>");

    out.println("<nodes start=\"" + start + "\"  end=\"" + end + "\" count=\"" + count + "\">");
    if (count > 0)
    {
        // Orders the page, then narrows the query to rows from start up to end.
        q = q.getOrderByQuery(new int[] {6, 7}, true);
        q = q.getRangeQuery(start, end);

        String[][] specs = (String[][]) q.execute(String2DProcessor.inst());

        String s;

        // Collects the distinct spec ids on this page, so the primary-key lookup only covers specs
        // that are shown.
        Set specIds = new HashSet();
        for (int i = 0; i < specs.length; i++)
        {
            specIds.add(specs[i][1]);
        }

        // need to get primary key values so we can tell which is key and
        // which is not
        s = " select spa_spec_id, spa_value from spa where " + DelimitedStringTools.fixInStatementMaxExpression("spa_spec_id in", specIds, false)
                + "  and spa_next_version_id = " + 999999999 + 
                "  and spa_name = '" + CommonAttributesEnum.PRIMARY_KEY_ENUM.db + "'";
        // Each row pairs a spec id with its primary-key attribute value, which is compared with
        // node ids below.
        String[][] primKeys = (String[][]) ctx.getDBContext().newQuery(s).execute(String2DProcessor.inst());
        // If a spec id appears in more than one row, the later row overwrites the earlier one.
        Map pkMap = new HashMap(primKeys.length);
        for (int i = 0; i < primKeys.length; i++)
        {
            pkMap.put(primKeys[i][0], primKeys[i][1]);
        }

        // Holds a spec name despite its name; a new spec element opens whenever the name changes,
        // so rows of one spec must arrive next to each other. Names A,A,B yield one spec element
        // for A with two nodes, then one for B.
        String lastSpecId = null;
        for (int i = 0; i < specs.length; i++)
        {
            String specName = specs[i][0];
            String specId = specs[i][1];
            // it's in a new spec, so write out the spec tag and end previous one
            if (!specName.equals(lastSpecId))
            {
                if(lastSpecId != null) {
                    out.println("</spec>");
                }
                lastSpecId = specName;
                out.println("<spec id=\"" + specId + "\" name=\"" + StringUtils.escapeForHTML(lastSpecId) + "\">");
            }
            String nodeSpecId = specs[i][2];
            String nodeName = specs[i][3];
            String nodeId = specs[i][4];
            boolean isLocalized = "yes".equals(specs[i][5]);
            out.print("<node id=\"" + nodeId + "\" specId=\"" + nodeSpecId + "\" localized=\"" + isLocalized + "\"");
            // check if this is a primary key node
            if (nodeId.equals(pkMap.get(specId)))
            {
                out.print(" pkNode=\"true\"");
            }
            out.println(">" + StringUtils.escapeForHTML(nodeName) + "</node>");
        }
        // Closes the last open spec; with no rows, no spec element was opened, so nothing is
        // closed.
        if (specs.length > 0){
            out.println("</spec>");    
        }
    }
    out.println("</nodes>");
}

/**
 * Writes the security privileges and one page of the selected specs.
 * 
 * @param ctx
 * @param out
 * @param attributeSelection
 * @param maxResults
 * @param start
 * @throws AustinException
 * @throws IOException
 */
private static void renderXmlForSpecList(AustinContext ctx, JspWriter out,
        AttributeSelection attributeSelection, int maxResults, int start)
        throws AustinException, IOException
{
    // Rows give spec name in column 0 and spec id in column 1.
    String query = attributeSelection.getSpecsQueryStr();

    IQuery q = ctx.getDBContext().newQuery(query);
    int[] counts = (int[]) q.getCountQuery().execute(Int1DProcessor.inst());
    int count = counts[0];
    // Same paging arithmetic as the node list: end is capped at the total count.
    int end = Math.min(start + maxResults, count);

    boolean canModifySpec = 
        ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Spec__modify_spec);
    
    out.println("<security>");
    out.println("<privilege name=\"modify_spec\" access=\"" +  
            canModifySpec + "\"/>");

    out.println("</security>");

    out.println("<specs start=\"" + start + "\"  end=\"" + end + "\" count=\"" + count + "\">");
    if (count > 0)
    {
        // No ordering is added here, so row order is whatever the spec query string defines.
        q = q.getRangeQuery(start, end);

        String[][] specs = (String[][]) q.execute(String2DProcessor.inst());

        for (int i = 0; i < specs.length; i++)
        {
            String specName = specs[i][0];
            String specId = specs[i][1];
            out.println("<spec id=\"" + specId + "\" name=\"" + StringUtils.escapeForHTML(specName) + "\" />");
        }
    }
    out.println("</specs>");
}


    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws org.apache.jasper.runtime.JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException
    {

	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	ServletContext application = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
	java.util.Stack _jspx_TagCTXStack = new java.util.Stack();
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
	    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
	    application = pageContext.getServletContext();
	    config = pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();
	    _jspx_out = out;
            // Replaces the earlier HTML content type before any output is written, so the response
            // is sent as UTF-8 XML.
            response.setContentType("text/xml;charset=UTF-8");
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write(" \n\n");
            out.write("\n");
            out.write("\n");
 // Paired with unregisterThread in the finally block below.
 FuzaoThread.registerJSP("AttributeSelectionServer"); 
        request = new FuzaoRequest(request);

            out.println("<attributeSelectionServer>");


    try {
        // Reads the context already stored in the session; this page does not create one.
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
	AttributeSelectionServerEnum action;
	// A missing "doit" becomes ""; when no enum matches, action is null and only the empty root
	// element is written.
	action = AttributeSelectionServerEnum.getEnumFromDbName(StringUtils.checkString(request.getParameter("doit"),""));

        if (action != null) {
	    // 0 writes locale and spec-type metadata; 1 runs the paged search.
	    switch (action.num){
    case 0:
     
	out.println("<results>");
	Set locales;
	SpecTypeEnum[] specTypes;
	// For an attribute group, its own locales are used, falling back to the company locales when
	// the group has none. Inheritance groups offer only sub specs; other groups offer primary and
	// secondary specs.
	if ("attr_group".equals(request.getParameter("ctxName")))
	{
		int attr_group_id = (Integer.parseInt(request.getParameter("attr_group_id")));
	    
		IAttrGroup attr_group = AttrGroup.getById(ctx,attr_group_id);
		
		locales = attr_group.getLocales();
		if (locales.size() == 0) 
		{
		    locales = ((ISecurityAccessHandler)(ctx.getSecurityContext())).getCompanyLocales(); 
		} 
		
		if (attr_group.getType() == AttributeGroupTypeEnum.INHERITANCE_ENUM){
		    specTypes = new SpecTypeEnum[]{(SpecTypeEnum.SUB_SPEC_ENUM)};
		} 
		else{
		    specTypes = new SpecTypeEnum[]{(SpecTypeEnum.PRIMARY_SPEC_ENUM), SpecTypeEnum.SECONDARY_SPEC_ENUM};
		}
	}
	else
	{		
		// Outside an attribute-group context, every company locale and every spec type is offered.
		locales = ((ISecurityAccessHandler)(ctx.getSecurityContext())).getCompanyLocales(); 
		specTypes = SpecTypeEnum.getEnums();
	}
	
	out.println("<locales>");
	    // Locales are emitted in the order given by the sorting utility, each with its display
	    // name and its string form as the value.
	    Locale[] outputLocales = LocaleUtils.convertLocaleSetToSortedArray(locales, ctx); 
	    for (int i = 0; i < outputLocales.length; i++)
	    {
		Locale locale = outputLocales[i];
		out.println("<locale name=\"" + locale.getDisplayName() + 
			"\" value=\"" + locale + "\"/>");
	    } 
	out.println("</locales>");	
	
	out.println("<specTypes>");
	    for (int i = 0; i < specTypes.length; i++)
	    {
		common.enum_.Enum specType = specTypes[i];
		// Both the localized name and the stored value are escaped before being placed in
		// attributes.
		out.println("<specTypeEnum name=\"" + StringUtils.escapeForHTML(specType.toString(ctx)) + 
			"\" value=\"" + StringUtils.escapeForHTML(specType.db) + "\"/>");
	    }
	out.println("</specTypes>");
	out.println("</results>");
	
	    break;
        case 1:
	    search(ctx, out, request);
	    break;
        }
	}
	    
        }
        catch (Throwable t) {
            // Errors are only printed to the log stream; the response still receives its closing
            // root tag from the finally block.
            t.printStackTrace();
        }
        finally{
            FuzaoThread.unregisterThread();
            // Closing the root here keeps the element balanced even when the action throws partway
            // through its output.
            out.println("</attributeSelectionServer>");
        }

            out.write("\n");
            out.write("\n");
	}
	catch (Throwable t) {
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
	} finally {
	    while (!_jspx_TagCTXStack.empty()) {
		Tag _jspx_tag_ = (Tag) _jspx_TagCTXStack.pop();
		_jspx_tag_.release();
	    }
	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
