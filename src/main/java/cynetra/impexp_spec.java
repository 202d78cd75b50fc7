/*
 * Handles three requests behind one page. When doit is exportXML or exportXSD, it loads each spec
 * id posted as spec_ids and streams the specs through XMLDBBridge as XML or as XSD. Any other doit
 * value, including none, renders an HTML upload form that posts multipart data with doit=import to
 * the import spec page. The login check (redirect) and the view-right check (403) both come before
 * the try, so the database cleanup in finally applies only to requests that pass them. Exceptions
 * are rethrown wrapped in ServletException.
 */
package cynetra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.ccd.content.impexp.XMLDBBridge;
import com.ibm.ccd.element.common.Spec;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.SpecTypeEnum;
import common.locale.AustinPage;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;

/**
 * The page that the specs console's Import spec, Export XML and Export XSD buttons post to:
 * doit=import shows the upload form of import_spec; doit=exportXML answers the checked specs
 * (spec_ids) as the spec XML that import_spec reads, doit=exportXSD as an XML schema.
 */
public class impexp_spec extends HttpJspBase
{
    static int subMenu = ResourceList.PAGE_OBJ_IMPEXP_SPEC;

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
        {
            response.sendRedirect(AustinPage.get(ResourceList.PAGE_OBJ_ENTER_LOGIN).getURL());
            return;
        }
        // The right's id is built from this page's id plus "__view" and resolved through
        // ObjectActionInfo.
        if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        String doit = request.getParameter("doit");
        try
        {
            if ("exportXML".equals(doit) || "exportXSD".equals(doit))
            {
                List<Spec> specs = new ArrayList<Spec>();
                String[] ids = request.getParameterValues("spec_ids");
                // With no spec_ids the loop does nothing and an export of zero specs is written. A
                // non-numeric id throws NumberFormatException, which becomes a ServletException.
                for (int i = 0; ids != null && i < ids.length; i++)
                {
                    specs.add((Spec) ctx.getCatalogMgr().getSpecById(Integer.parseInt(ids[i])));
                }
                // The content type and charset are set before getWriter is called, as the servlet
                // API requires for the writer to use UTF-8.
                response.setContentType("text/xml; charset=UTF-8");
                // The download is named specs.xml or specs.xsd to match the requested format.
                response.setHeader("Content-Disposition", "inline; filename=specs." + ("exportXML".equals(doit) ? "xml" : "xsd"));
                if ("exportXML".equals(doit))
                {
                    XMLDBBridge.writeXML(ctx, specs.toArray(new Spec[0]), response.getWriter());
                }
                else
                {
                    XMLDBBridge.writeXSD(specs.toArray(new Spec[0]), response.getWriter());
                }
                // Ends the export without writing the HTML form; the finally block still cleans
                // up.
                return;
            }
            response.setContentType("text/html; charset=UTF-8");
            // A blank first option leaves no spec type chosen. Each enum then adds an option whose
            // value is its db code and whose label is its localized name.
            StringBuilder types = new StringBuilder("<option value=''></option>");
            for (SpecTypeEnum t : SpecTypeEnum.getEnums())
            {
                types.append("<option value='").append(t.db).append("'>").append(t.toString(ctx)).append("</option>");
            }
            response.getWriter().println("<html><head><title>" + Tools.displayTitle(ctx, subMenu) + "</title>"
                + ctx.getGUIContext().getLook().getStyleSheet() + "</head><body>"
                + ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.FILE_INFO_UPLOAD_OF_A_SPEC_XML_XSD).toString(), -1)
                + "<form method=post name=import_spec_form enctype='multipart/form-data' action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_IMPORT_SPEC) + "'>"
                + "<input type=hidden name=doit value=import><table>"
                + "<tr><td>" + ctx.getMessage(ResourceList.FILE_INFO_FILE) + "</td><td><input type=file name=spec_file></td></tr>"
                + "<tr><td>" + ctx.getMessage(ResourceList.DISTRIBUTION_INFO_FILE_TYPE) + "</td><td><select name=filetype>"
                + "<option value=XML>XML</option><option value=XSD>XSD</option></select></td></tr>"
                + "<tr><td>Spec name</td><td><input name=specname></td></tr>"
                + "<tr><td>Spec type</td><td><select name=spectype>" + types + "</select></td></tr>"
                + "<tr><td>Primary key path</td><td><input name=primary_key_path></td></tr>"
                + "<tr><td>Top level element (XSD)</td><td><input name=toplevelname></td></tr>"
                + "</table><input type=submit value='Import'></form>"
                + ctx.getGUIContext().getLook().endParagraph() + "</body></html>");
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }
}
