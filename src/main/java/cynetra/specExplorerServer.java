/*
 * Answers XML requests for a spec and node explorer: the service method writes an XML prolog,
 * wraps the request and takes the context stored in the session under "ctx". It maps the "doit"
 * parameter to an action number and switches on it to search specs and nodes, list a node's
 * children, list company locales, commit, or delete and reorder nodes. Read actions build SQL
 * text, run it through the context's database context and print each row as an element, using
 * count, order-by and range variants of a query for paging. Actions 8 to 11 need the modify_spec
 * privilege and persist through the mutable spec's toDB call, answering with a localized message.
 * A failure inside the dispatch prints an error element, and the closing root element is written
 * in a finally block so it follows both normal and error output.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.IMutableNode;
import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.IQuery;
import common.db.Int1DProcessor;
import common.db.String1DProcessor;
import common.db.String2DProcessor;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.CommonAttributesEnum;
import common.enum_.gen.NodeTypeEnum;
import common.enum_.gen.SpecExplorerServerEnum;
import common.error.AustinException;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Checks;
import common.util.FuzaoThread;
import common.util.SQLConstJava;
import common.util.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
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
 * A page class whose service method returns XML, not HTML, so every branch must leave the element
 * tree balanced between the opening and closing specExplorerServer tags.
 */
public class specExplorerServer extends HttpJspBase
    {
    static int subMenu = ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;
    private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");
    /**
     * Static, so one flag is shared by every instance of the class; the service method sets it
     * after the first call to _jspx_init so that call happens once.
     */
    private static boolean _jspx_inited = false;
    /**
     * Prints a results element with one node element per row returned by the query that
     * SQLConstJava builds from the nodeId and nodeStr parameters. Each row must hold at least
     * three columns in the order full name, entity id, type. Only the text after the last slash is
     * shown, so "Root/Shirts/Size" appears as "Size".
     */
    private static void dynamicSelectionBrowseNode(AustinContext context, JspWriter out, HttpServletRequest request) throws IOException, AustinException
        {
        String nodeIdStr = request.getParameter("nodeId");
        String specIdStr = request.getParameter("specId");
        String nodeQsearchStr = request.getParameter("nodeStr");
        String[] searchLocales = request.getParameterValues("locales");
        String searchClause = SQLConstJava.specExplorerServerDynamicSelectionBrowseNodeQuery(nodeIdStr, nodeQsearchStr);
        IQuery searchQuery = context.getDBContext().newQuery(searchClause);
        // The cast relies on String2DProcessor producing one String array per row; an empty result
        // prints an empty results element.
        String[][] nodes = (String[][])searchQuery.execute(String2DProcessor.inst());
        out.println("<results>");
        for(int i = 0; i < nodes.length; i++)
            {
            String nodeFullName = nodes[i][0]; 
            String nodeString = nodeFullName;
            String entityId = nodes[i][1];
            String nodeType = nodes[i][2];
            // With no slash, lastIndexOf returns -1 and the full name is kept as the label.
            int delimIndex = nodeFullName.lastIndexOf('/');
            if(delimIndex != -1)
                {
                nodeString = nodeFullName.substring(delimIndex + 1);               
                }
            
            // Only the display name goes through escapeForHTML; the id and type are written as the
            // query returned them.
            out.println("<node id=\"" + entityId + "\" type=\"" + nodeType + "\">" + StringUtils.escapeForHTML(nodeString) + "</node>");
            }           
        out.println("</results>");
        }
    /**
     * Empty, so the one-time initialisation guard in the service method has no work to run besides
     * setting its flag.
     */
    public final void _jspx_init() throws JspException
        {
        }
    /**
     * Two nested try blocks: the inner one runs the action and turns any failure into an error
     * element, and the outer one hands anything that escapes to the page context and then releases
     * the page resources.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException
        {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        // Holds tag handlers to release; the outer finally pops each entry, casts it to Tag and
        // calls release.
        Stack _jspx_iaRecycledTags = new Stack();
        try {
            // Double-checked test: the first check avoids taking the lock on every request, and
            // the second, made under the lock, stops two threads that both saw false from both
            // calling _jspx_init.
            if (_jspx_inited == false) {
                synchronized (this) {
                    if (_jspx_inited == false) {
                        _jspx_init();
                        _jspx_inited = true;
                        }
                    }
                }
            
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // By the JspFactory signature the arguments ask for no error page URL, a session, an
            // 8192-character buffer and autoflush.
            pageContext       = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            application       = pageContext.getServletContext();
            config            = pageContext.getServletConfig();
            session           = pageContext.getSession();
            out               = pageContext.getOut();

            // Declares the response as XML in UTF-8, replacing the text/html type set above, so it
            // matches the prolog written next.
            response.setContentType("text/xml;charset=UTF-8");
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write(" \n\n");
            out.write("\n");
            // Registers the thread under this page's name; the inner finally calls
            // unregisterThread so the registration ends even when the action fails.
            FuzaoThread.registerJSP("SpecExplorerServer");
            
            // Every request parameter below is read through this wrapper rather than the raw
            // request.
            FuzaoRequest wrappedRequest = new FuzaoRequest(request);
            
            //Get the context from the session
            out.println("<specExplorerServer>");
            // Declared outside the try so the catch block can still use it for a localized error
            // text; when the lookup fails it stays null and the error element is empty.
            AustinContext context = null;
            try{
                // If the session has no "ctx" attribute this is null, the securityContext call
                // below throws, and the catch prints an empty error element.
                context = (AustinContext)wrappedRequest.getSession().getAttribute("ctx");
                
                //Retrieve the action
            
                
                String doit = StringUtils.checkString(wrappedRequest.getParameter("doit"), "");
            
                // When the lookup gives null, the guard below skips every action and the response
                // holds only the empty root element.
                SpecExplorerServerEnum sese = SpecExplorerServerEnum.getEnumFromDbName(doit);
                
                ISecurityAccessHandler securityAccessHandler = (ISecurityAccessHandler)context.getSecurityContext();
            
                //Read security privileges
                boolean hasModifySpecAccess = securityAccessHandler.hasAccess(ObjectActionInfo.Spec__modify_spec);
                
                if( sese!=null)
                    {
                    // Numbers 8 to 11 are the delete and move cases below; without the privilege
                    // the SecurityException is caught by the catch below and only an error element
                    // is returned.
                    if(sese.num >= 8 && sese.num <= 11 && !hasModifySpecAccess)
                        throw new SecurityException("modify_spec");
                    // A number that matches no case, such as 7 or anything above 11, writes
                    // nothing between the root tags.
                    switch( sese.num )
                        {
                        case 0: // search specs and nodes by name
                            {
                            //Spec key name
                            String specQsearchStr = wrappedRequest.getParameter("specSearchStr");
                            //Node key name
                            String nodeQsearchStr = wrappedRequest.getParameter("nodeSearchStr");
                            
                            // Integer.parseInt throws on a missing or non-numeric start or
                            // maxResults, which ends in the error element.
                            int searchStartIndex =  Integer.parseInt(wrappedRequest.getParameter("start"));
                            // An exclusive end index: start 20 with maxResults 10 gives 30.
                            int searchEndIndex = Integer.parseInt(wrappedRequest.getParameter("maxResults")) + searchStartIndex;
                           
                            // Leaves the switch before any output, so neither specs nor nodes
                            // elements are written when specSearchStr is absent.
                            if(specQsearchStr == null)
                                break;
                            
                            String additionalJoin = "";
                            // A non-empty node search term adds an exists clause, so only specs
                            // that contain a matching node name are counted and listed.
                            if(nodeQsearchStr != null && !nodeQsearchStr.equals(""))
                                {
                                additionalJoin = new StringBuffer(" and exists (select 1 from nod where upper(nod_name) like '")
                                    .append(StringUtils.escapeSqlSearch(nodeQsearchStr))
                                    .append("' and nod_next_version_id = ")
                                    .append(999999999)
                                    .append(" and nod_spec_id = spc_id)").toString();
                                }
                            // Each row holds the spec name, the spec id and the id of that spec's
                            // ROOTNODE node, read in that column order below.
                            String specSearchClause = new StringBuffer("select spc_name, spc_id, nod_id from spc, nod where upper(spc_name) like '")
                                .append(StringUtils.escapeSqlSearch(specQsearchStr))
                                .append("' and nod_spec_id = spc_id and nod_type = 'ROOTNODE' and nod_next_version_id = ")
                                .append(999999999)
                                .append(additionalJoin).toString();
                            IQuery specSearch = context.getDBContext().newQuery(specSearchClause);
                            
        
                            // The total comes from a separate count query so it can be reported
                            // and used to clamp the range before any rows are read.
                            int noSpecsFound = ((int [])specSearch.getCountQuery().execute(Int1DProcessor.inst()))[0];
                            // Clamps the end to the total: 25 matches with start 20 and maxResults
                            // 10 gives end 25, not 30.
                            int endSpecsIndex = Math.min(searchEndIndex, noSpecsFound);
                            out.println("<specs start=\"" + searchStartIndex + "\"  end=\"" + endSpecsIndex + "\" count=\"" + noSpecsFound + "\">");
                        
                            // With no matches the specs element is written empty and no range
                            // query runs.
                            if(noSpecsFound > 0)
                                {
                                // Sorts on the first selected column, the spec name, before the
                                // range is cut, so each page continues where the one before ended.
                                specSearch = specSearch.getOrderByQuery(0, true);
                                
                                specSearch = specSearch.getRangeQuery(searchStartIndex, endSpecsIndex);
                                
                                String[][] specs = (String[][])specSearch.execute(String2DProcessor.inst());
                                for(int i = 0; i < specs.length; i++)
                                    {
                                    String specName = specs[i][0];
                                    String specId = specs[i][1];
                                    String rootNodeId = specs[i][2];
                                                   
                                    out.println("<spec id=\"" + specId + "\" rootNodeId=\"" + rootNodeId + "\" name=\"" + StringUtils.escapeForHTML(specName)+"\">");                            
                                    out.println("<security>");
                                    // The privilege is repeated inside each spec so the client can
                                    // tell per spec whether editing actions are allowed.
                                    out.println("<privilege name=\"modify_spec\" access=\"" + hasModifySpecAccess + "\"/>");
                                    out.println("</security>");                        
                                    out.println("</spec>");
                                    }
                                }
                            out.println("</specs>");           
                            
                            //Begin Find Nodes...
                            
                            String nodesClause = new StringBuffer("select nod_id, nod_name, spc_name, spc_id from nod, spc, noa where upper(nod_name) like '")
                                .append(StringUtils.escapeSqlSearch(nodeQsearchStr))
                                .append("' and nod_next_version_id = 999999999 and nod_spec_id = spc_id and upper(spc_name) like '")
                                .append(StringUtils.escapeSqlSearch(specQsearchStr))
                                .append("' and noa_next_version_id = 999999999 and noa_node_id = nod_id and noa_name = 'TYPE' and noa_value != 'GROUPING'").toString();
                       
                            // The -1 default means no spec filter is added to the node query.
                            int searchSpecId = StringUtils.checkInt(wrappedRequest.getParameter("specId"), -1);
                            // A value other than -1 switches to the query below built from the
                            // spec id and node id.
                            int searchNodeId = Checks.checkNodeId(wrappedRequest.getParameter("nodeId"));
                            
                            if(searchSpecId != -1)
                                nodesClause += " and spc_id = "+searchSpecId;
                            
                            if(searchNodeId != -1)
                                {
                                // Replaces the whole clause, so the name patterns and the spec
                                // filter added above no longer apply.
                                nodesClause = SQLConstJava.specExplorerServerSearchQuery(searchSpecId, searchNodeId);
                                }
                                                                                       
                            IQuery nodesSearch = context.getDBContext().newQuery(nodesClause);
                                                            
                            // Counted separately from the specs, but paged with the same start and
                            // end parameters.
                            int noNodesFound = ((int [])nodesSearch.getCountQuery().execute(Int1DProcessor.inst()))[0];
                            int endNodesIndex = Math.min( searchEndIndex, noNodesFound);
                            out.println("<nodes start=\"" + searchStartIndex + "\"  end=\"" + endNodesIndex + "\" count=\"" + noNodesFound + "\">");
                            
                            if(noNodesFound > 0)
                                {                        
                                // In the name-based clause column 2 is spc_name, so rows of one
                                // spec arrive together, which the grouping loop below depends on.
                                nodesSearch = nodesSearch.getOrderByQuery(2, true);
                                
                                nodesSearch = nodesSearch.getRangeQuery(searchStartIndex, endNodesIndex);
                                
                                String[][] nodes = (String[][])nodesSearch.execute(String2DProcessor.inst());
                                // Remembers the spec whose element is open; null means none has
                                // been opened yet.
                                String specNameInNode = null;
                                for(int i = 0; i < nodes.length; i++)
                                    {
                                    String nodeId = nodes[i][0];
                                    String nodeName = nodes[i][1];
                                    String specName = nodes[i][2];
                                    String specId = nodes[i][3];
                                    // Starts a new spec element whenever the spec name changes,
                                    // closing the previous one first; rows for specs A, A, B give
                                    // a spec A element with two nodes followed by a spec B element
                                    // with one.
                                    if(! (specName.equals(specNameInNode)))
                                        {
                                        if(specNameInNode != null)
                                            out.println("</spec>");
                                        specNameInNode = specName;
                                        out.println("<spec name=\"" + StringUtils.escapeForHTML(specName) + "\">");                            
                                        }
                                    out.println("<node id=\"" + nodeId + "\" specId=\"" + specId + "\">"+StringUtils.escapeForHTML(nodeName)+"</node>");                            
                                    }
                                // Closes the last open spec element; when the range returned no
                                // rows nothing was opened, so nothing is closed.
                                if(nodes.length > 0)
                                    out.println("</spec>");
                            }
                        out.println("</nodes>");
                        }
                        break;
                    case 1: // browse the children of a node
                        {
                        //Obtain spec Id parameter
                        int specId = StringUtils.checkInt(wrappedRequest.getParameter("specId"), -1);
                        
                        //Obtain node Id parameter
                        String nodeId = wrappedRequest.getParameter("nodeId");
                        
                        String pkNodeId = null;
                        
                        // The literal "rootNode" asks for the top level of the spec; a missing
                        // nodeId parameter makes this call throw and the request ends in the error
                        // element.
                        if(nodeId.equals("rootNode"))
                            {
                            
                            //If node browser is starting up we must retrieve root node id
                            //from database
                            
                            String searchNodeClause = new StringBuffer("select nod_id from nod where nod_spec_id = ")
                                .append(specId)
                                .append(" and nod_next_version_id = ")
                                .append(999999999)
                                .append(" and nod_type = '")
                                .append(NodeTypeEnum.ROOTNODE_ENUM.db)
                                .append("'").toString();
                            IQuery rootNodeQuery = context.getDBContext().newQuery(searchNodeClause);
                            
                            // Takes the first returned id; if the spec has no ROOTNODE row the
                            // index fails and the error element is written.
                            nodeId = ((String[])rootNodeQuery.execute(String1DProcessor.inst()))[0];
                            
                            //Retrieve primary key for the spec, if exists
                            
                            String primaryKeyClause = new StringBuffer("select spa_value from spa where spa_spec_id = ").append(specId).append(" and spa_next_version_id = ")
                                .append(999999999)
                                .append(" and spa_name = '")
                                .append(CommonAttributesEnum.PRIMARY_KEY_ENUM.db)
                                .append("'").toString();
                            
                            IQuery primaryKeyQuery = context.getDBContext().newQuery(primaryKeyClause);
                            
                            // The spec's primary-key attribute value is later compared with each
                            // child id, so the pkNode mark can appear only when browsing starts at
                            // the root.
                            String[] primaryKey = (String[])primaryKeyQuery.execute(String1DProcessor.inst());
                            if(primaryKey != null && primaryKey.length > 0)
                                pkNodeId = primaryKey[0];
                            }
                        else
                            nodeId = String.valueOf(StringUtils.checkInt(nodeId, -1));
                        
                        // Selects the children of the given parent in hierarchy order, with each
                        // child's name, id, spec id, TYPE attribute value and localized value as
                        // five columns.
                        String findNodesClause = new StringBuffer("SELECT nod_name, nod_id, nod_spec_id, noa_type.noa_value, noa_localized.noa_value")
                            .append(SQLConstJava.attributeSelectionGetNodesQueryStrGetFromSubClause(null, null, false, true))
                            
                            .append(" WHERE noh_spec_id = ")
                            .append(specId)
                            .append("   AND noh_parent_node_id = ")
                            .append(nodeId)
                            .append("   AND noh_next_version_id = ")
                            .append(999999999)
                            .append("   AND nod_id = noh_child_node_id")
                            .append("   AND nod_next_version_id = ")
                            .append(999999999)
                            .append("   AND noa_type.noa_node_id = nod_id")
                            .append("   AND noa_type.noa_next_version_id = ")
                            .append(999999999)
                            .append("   AND noa_type.noa_name =")
                            .append("'TYPE'")
                            .append(SQLConstJava.attributeSelectionGetNodesQueryStrGetWhereClauseJoins1())
                            .append(" ORDER BY noh_order ").toString();
                                
                        IQuery findNodesQuery = context.getDBContext().newQuery(findNodesClause);
                            
                        String[][] result = (String[][])findNodesQuery.execute(String2DProcessor.inst());
                        
                        // A column cursor advanced once per column read and reset after each row,
                        // so the reads must stay in the order the query selects.
                        int resultId = 0;
                        
                        out.println("<results>");
                        
                        for(int i = 0; i < result.length; i++)
                            {
                            String nodeFullName = result[i][resultId++]; 
                            String nodeString = nodeFullName;
                            String entityId = result[i][resultId++];
                            String nodeSpecId = result[i][resultId++];
                            String type = result[i][resultId++];
                            String localized = result[i][resultId++];
                            resultId = 0;
                            String nodeType;
                            // A grouping type wins over everything else; otherwise a localized
                            // value of "yes" gives LOCALIZED and anything else, including null,
                            // gives LEAF.
                            if(BasicTypeEnum.GROUPING_ENUM.db.equals(type))
                                nodeType = "GROUPING";
                            else if("yes".equals(localized))
                                nodeType = "LOCALIZED";
                            else
                                nodeType = "LEAF";
                            
                            int delimIndex = nodeFullName.lastIndexOf('/');
                            if(delimIndex != -1)
                                {
                                nodeString = nodeFullName.substring(delimIndex + 1);               
                                }
                            
                            out.print("<node id=\"" + entityId + "\" specId=\"" + nodeSpecId + "\" type=\"" + nodeType + "\"");
                            // pkNodeId is null unless the root lookup found a primary key, and
                            // equals on null is false, so the attribute is then never added.
                            if(entityId.equals(pkNodeId))
                                out.print(" pkNode=\"true\"");                            
                            out.println(">"+StringUtils.escapeForHTML(nodeString)+"</node>");
                            }           
                        out.println("</results>");
                        }
                        break;
                    case 2: // browse nodes for dynamic selection
                        // Delegates to the helper above, which writes the whole results element
                        // itself.
                        dynamicSelectionBrowseNode(context, out, wrappedRequest);
                        break;                
                    case 3: // search specs of an attribute group
                        {
                        int searchStartIndex =  Integer.parseInt(wrappedRequest.getParameter("start"));
                        // Same paging rule as the search action: the end is start plus maxResults
                        // and is clamped to the count below.
                        int searchEndIndex = Integer.parseInt(wrappedRequest.getParameter("maxResults")) + searchStartIndex;
                        String groupName = wrappedRequest.getParameter("group_name");
                        // quotes doubled so the name stays a literal in the query
                        if(groupName != null)
                            groupName = groupName.replace("'", "''");
                        
                        // Lists each spec that the named attribute group is linked to through agd,
                        // one row per spec root node; distinct drops repeated rows.
                        String specSearchClause = new StringBuffer("select distinct nod_name, nod_spec_id, nod_id from agr, agd, nod where agr_attr_group_id = agd_attr_group_id and agr_attr_group_name = '")
                            .append(groupName) 
                            .append("' and nod_spec_id = agd_spec_id and nod_next_version_id = ")
                            .append(999999999)
                            .append(" and nod_type = 'ROOTNODE'")
                            .toString();
                        IQuery specSearch = context.getDBContext().newQuery(specSearchClause);
                        
                        // A count of zero writes an empty results element and runs no range query.
                        int noSpecsFound = ((int [])specSearch.getCountQuery().execute(Int1DProcessor.inst()))[0];
                        int endSpecsIndex = Math.min(searchEndIndex, noSpecsFound);
                        out.println("<results start=\"" + searchStartIndex + "\"  end=\"" + endSpecsIndex + "\" count=\"" + noSpecsFound + "\">");
                        
                        if(noSpecsFound > 0)
                            {
                            // Ordered by the first column, the root node name, before the range is
                            // taken.
                            specSearch = specSearch.getOrderByQuery(0, true);                            
                            specSearch = specSearch.getRangeQuery(searchStartIndex, endSpecsIndex);                                
                            String[][] specs = (String[][])specSearch.execute(String2DProcessor.inst());
                            for(int i = 0; i < specs.length; i++)
                                {
                                String specName = specs[i][0];
                                String specId = specs[i][1];
                                String rootNodeId = specs[i][2];
                                               
                                out.println("<spec id=\"" + specId + "\" rootNodeId=\"" + rootNodeId + "\">"+ StringUtils.escapeForHTML(specName)+"</spec>");                                
                                }
                            }
                        out.println("</results>");
                        }
                        break;
                    case 4: // fetch child nodes with their attribute group membership
                        {
                        int specId = StringUtils.checkInt(wrappedRequest.getParameter("specId"), -1);
                        int nodeId = StringUtils.checkInt(wrappedRequest.getParameter("nodeId"), -1);
                        String groupName = wrappedRequest.getParameter("group_name");
                        // quotes doubled so the name stays a literal in the query
                        if(groupName != null)
                            groupName = groupName.replace("'", "''");
                        // Defaults to true when show_populated is missing or not a boolean.
                        boolean showPopulated = StringUtils.checkBoolean(wrappedRequest.getParameter("show_populated"), true);
                        IQuery fetchNodesQuery = null;
                        // The populated form keeps only children linked to the group and selects a
                        // constant 1 as the fourth column, so every row it returns is marked
                        // selected.
                        if(showPopulated)
                            {
                            StringBuffer query = new StringBuffer(" select nod_name, nod_id, noa_value, 1 from noh,nod,noa,agr, agd where " +
                                "noh_spec_id = ");
                            query.append(specId);
                            query.append(" and noh_parent_node_id = ");
                            query.append(nodeId);
                            query.append(" and noh_next_version_id = ");
                            query.append(999999999);
                            query.append(" and nod_id = noh_child_node_id and nod_next_version_id = ");
                            query.append(999999999);
                            query.append(" and noa_node_id = nod_id and noa_next_version_id = ");
                            query.append(999999999);
                            query.append(" and noa_name ='");
                            query.append("TYPE");
                            query.append("' and agr_attr_group_id = agd_attr_group_id and agr_attr_group_name = '"); 
                            query.append(groupName);
                            query.append("' and agd_node_id = nod_id and agd_spec_id = ");
                            query.append(specId);
                               
                            fetchNodesQuery = context.getDBContext().newQuery(query.toString());                            
                            }
                        else
                            {
                            // The other form returns every child and counts its links to the group
                            // in a subquery as the fourth column.
                            StringBuffer query = new StringBuffer("select nod_name, nod_id, noa_value, ");
                            query.append("(select count(1) from agr, agd where agd_spec_id  = ");
                            query.append(specId);
                            query.append(" and agd_node_id = nod_id and agr_attr_group_name = '");
                            query.append(groupName);
                            query.append("' and agd_attr_group_id = agr_attr_group_id) ");
                            query.append(" from noh, nod, noa where noh_spec_id = ");
                            query.append(specId);    
                            query.append(" and noh_parent_node_id = "); 
                            query.append(nodeId);  
                            query.append(" and noh_next_version_id = "); 
                            query.append(999999999);                              
                            query.append(" and nod_id = noh_child_node_id and nod_next_version_id = "); 
                            query.append(999999999); 
                            query.append(" and noa_node_id = nod_id and noa_next_version_id = "); 
                            query.append(999999999);
                            query.append(" and noa_name ='"); 
                            query.append("TYPE");
                            query.append("'");
                            fetchNodesQuery = context.getDBContext().newQuery(query.toString());
                            }
                            
                        // The fourth column of either query decides the selected flag below.
                        String[][] fetchNodesResult = (String[][])fetchNodesQuery.execute(String2DProcessor.inst());
                        
                        out.println("<results>");
                        
                        for(int i = 0; i < fetchNodesResult.length; i++)
                            {
                            String nodeFullName = fetchNodesResult[i][0];
                            String nodeString = nodeFullName;
                            String entityId = fetchNodesResult[i][1];
                            // Here the type attribute value is written as stored, unlike the
                            // browse action, which maps it to GROUPING, LOCALIZED or LEAF.
                            String nodeType = fetchNodesResult[i][2];
                            String selected = "false";
                            // Only the exact text "1" marks a node selected; a count of 0, or any
                            // other count, gives false.
                            if(fetchNodesResult[i][3].equals("1"))
                                selected = "true";
                            int delimIndex = nodeFullName.lastIndexOf('/');
                            if(delimIndex != -1)
                                {
                                nodeString = nodeFullName.substring(delimIndex + 1);               
                                }
                            
                            out.println("<node id=\"" + entityId + "\" type=\"" + nodeType + "\" selected=\"" + selected + "\">" + StringUtils.escapeForHTML(nodeString) + "</node>");
                            }           
                        out.println("</results>");                                     
                        }
                        break;
                    case 5: // list the company locales
                        
                        out.println("<results>");
                        
                        // The locales come from the security handler, not from a database query.
                        Set locales = ((ISecurityAccessHandler)context.getSecurityContext()).getCompanyLocales();
                        
                        Iterator localesIterator = locales.iterator();
                        while(localesIterator.hasNext())
                            {
                            Locale locale = (Locale)localesIterator.next();
                            // getDisplayName uses the server's default locale, while the value is
                            // Locale.toString, such as en_US.
                            out.println("<locale name=\""+locale.getDisplayName()+"\" value=\""+locale+"\"/>");                        
                            }
                            
                        out.println("</results>");
                        
                        break;
                
                    case 6: // commit
                        // Commits the database context's transaction; nothing is written between
                        // the root tags.
                        context.getDBContext().commit();
                        break;
                    case 8: // delete node
                        {
                        String specId = wrappedRequest.getParameter("specId");
                        String nodeId = wrappedRequest.getParameter("nodeId");
                        
                        // Both ids pass through the Checks helpers before the catalog lookup.
                        int specIdInt = Checks.checkSpecId(specId);
                        int nodeIdInt = Checks.checkNodeId(nodeId);
                           
                           
                        IMutableSpec spec = context.getCatalogMgr().getMutableSpecById(specIdInt);
                        // The node object is kept after removal so its name can still go into the
                        // message.
                        INode node = ((ISpec)spec).getINode(nodeIdInt);
                        // Removes the node by its path rather than by id.
                        spec.removeNode(node.getPath());
          
                        // The returned count decides the message: more than zero modified objects
                        // reports success, zero reports that the node could not be deleted.
                        int numModifiedObjects = spec.toDB(2);
                        String message;
                        if(numModifiedObjects > 0)
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_DELETED_SUCCESSFULLY, 
                                new Object [] {((INamed)node).getName()})).toString();
                            }
                        else
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_COULD_NOT_DELETED, 
                                new Object [] {((INamed)node).getName()})).toString();
                            }
                        
                        // The localized message is escaped because it contains the user-visible
                        // node name.
                        out.println("<result>"+StringUtils.escapeForHTML(message)+"</result>");
                        }
                        break;
                    case 9: // move node up
                        {
                        String specId = wrappedRequest.getParameter("specId");
                        String nodeId = wrappedRequest.getParameter("nodeId");
                        
                        int specIdInt = Checks.checkSpecId(specId);
                        int nodeIdInt = Checks.checkNodeId(nodeId);
                           
                        IMutableSpec spec = context.getCatalogMgr().getMutableSpecById(specIdInt);
                        IMutableNode node = (IMutableNode)((ISpec)spec).getINode(nodeIdInt);
                        // Moves the node one place earlier among its siblings in memory; nothing
                        // is stored until toDB runs.
                        node.moveUp();
                        // As with delete, a count of zero from toDB selects the could-not message.
                        int numModifiedObjects = spec.toDB(2);
                        String message;
                        if(numModifiedObjects > 0)
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_MOVED_UP, 
                                new Object [] {((INamed)node).getName()})).toString();
                            }
                        else
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_COULD_NOT_MOVED_UP, 
                                new Object [] {((INamed)node).getName()})).toString();
                            }
                        
                        out.println("<result>"+StringUtils.escapeForHTML(message)+"</result>");
                        }
                        break;
                    case 10: // move node down
                        {
                        String specId = wrappedRequest.getParameter("specId");
                        String nodeId = wrappedRequest.getParameter("nodeId");
                        
                        int specIdInt = Checks.checkSpecId(specId);
                        int nodeIdInt = Checks.checkNodeId(nodeId);
                           
                        IMutableSpec spec = context.getCatalogMgr().getMutableSpecById(specIdInt);
                        IMutableNode node = (IMutableNode)((ISpec)spec).getINode(nodeIdInt);
                        // The in-memory change is saved only by the toDB call on the next line.
                        node.moveDown();
                        int numModifiedObjects = spec.toDB(2);
                        String message;
                        if(numModifiedObjects > 0)
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_MOVED_DOWN, 
                                new Object [] {((INamed)node).getName()})).toString();
                            }
                        else
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_COULD_NOT_MOVED_DOWN, 
                                new Object [] {((INamed)node).getName()})).toString();
                            }
                        
                        out.println("<result>"+StringUtils.escapeForHTML(message)+"</result>");
                        }
                        break;
                    case 11: // move node before another node
                        {
                        String specId = wrappedRequest.getParameter("specId");
                        String nodeId = wrappedRequest.getParameter("nodeId");
                        // The node to be moved goes in front of this node; both ids must belong to
                        // the same spec because both are looked up in it.
                        String insertBeforeNodeId  = wrappedRequest.getParameter("insertBeforeNodeId");
                        
                        int specIdInt = Checks.checkSpecId(specId);
                        int nodeIdInt = Checks.checkNodeId(nodeId);
                        int insertbeforeNodeIdInt = Checks.checkNodeId(insertBeforeNodeId);
                           
                        IMutableSpec spec = context.getCatalogMgr().getMutableSpecById(specIdInt);
                        IMutableNode node = (IMutableNode)((ISpec)spec).getINode(nodeIdInt);
                        IMutableNode insertBeforeNode = (IMutableNode)((ISpec)spec).getINode(insertbeforeNodeIdInt);
                        // Both node names are passed to the message, in the order moved node then
                        // target node.
                        node.moveBefore(insertBeforeNode);
                        int numModifiedObjects = spec.toDB(2);
                        String message;
                        if(numModifiedObjects > 0)
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_INSERTED_BEFORE_NODE, 
                                new Object [] {((INamed)node).getName(), ((INamed)insertBeforeNode).getName()})).toString();
                            }
                        else
                            {
                            message = (context.getMessage(ResourceList.CATEGORY_INFO_NODE_COULD_NOT_INSERTED_BEFORE, 
                                new Object [] {((INamed)node).getName(), ((INamed)insertBeforeNode).getName()})).toString();
                            }
                        
                        out.println("<result>"+StringUtils.escapeForHTML(message)+"</result>");
                        }
                        break;
                    }
                }
            }
        catch(Throwable t )
            {
            // Catches everything from the action, including the SecurityException above; with a
            // context the localized error text is written, otherwise the error element is empty,
            // and the stack trace goes to standard error.
            out.println(  "<error>"+(context != null ? context.getMessage(ResourceList.CATEGORY_ERROR_UNABLE_TO_RETRIEVE_DATA).toString() : "")+"</error>");
            t.printStackTrace();
            }
        finally
            {
            // Ends the thread registration made before the dispatch, on success and on failure.
            FuzaoThread.unregisterThread(); 
            // Written in finally so the root element is closed after either result or error
            // output.
            out.println("</specExplorerServer>");
            }

            out.write("\n\n");
            out.write("\n");
        } catch (Throwable t) {
            // Drops buffered output that has not yet been flushed before passing the failure to
            // the page context.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Releases each pooled tag handler before the page context is returned.
            while (!_jspx_iaRecycledTags.empty()) {
               ((Tag) _jspx_iaRecycledTags.pop()).release();
            }
            // Returns the page context to the factory; skipped when the factory was never
            // obtained.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    } // end _jspService()
} // end of class
