/*
 * Handles one request of the script editor in a single call to display, which reads doit, the
 * script name and the script_type number, and resolves the type's document-store folder through
 * ScriptManager.getScriptDir. One of four branches (save, delete, load, blank form) then fills the
 * locals text, jspLike, generated and values. The rendering below reads only those locals, so
 * every branch must leave them set. askedAttributes supplies the per-type attribute rows, and
 * values is indexed in step with them. showCompileErrors runs only after a successful save.
 */
package common.jspTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.content.controls.CatalogCtrls;
import com.ibm.ccd.content.controls.SpecsCtrl;
import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptTypeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptManager;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.StringUtils;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * The body of the script edit page (edit_script): shows a script of the document store with its
 * text and its JSP-like flag, and saves it. doit "edit" opens the script of script_name, "new" an
 * empty one to name, "save" stores the posted text (a new name makes a new script), "delete"
 * deletes it. Scripts live in the folder of their type (script_type, the type's number); for the
 * kinds whose readers filter on a catalog or spec, the editor asks it and stores it as the
 * document attribute they read. Generated scripts, and every
 * script for users without the right to create or modify scripts, are shown read-only.
 */
public class EditScriptHelper
{
    private final AustinContext ctx;
    private final HttpServletRequest request;
    private final JspWriter out;
    /**
     * The menu entry that display passes to TableBean, to Tools.getURL for the form's action and
     * to the scroller.
     */
    private final int subMenu;

    public EditScriptHelper(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu)
    {
        this.ctx = ctx;
        this.request = request;
        this.out = out;
        this.subMenu = subMenu;
    }

    public void display() throws IOException, AustinException
    {
        String doit = StringUtils.checkString(request.getParameter("doit"), "edit");
        // the report console posts the name as sel_script_name
        String name = StringUtils.checkString(request.getParameter("script_name"),
            StringUtils.checkString(request.getParameter("sel_script_name"), "")).trim();
        // When getEnumFromNum finds no type for the posted number, the page falls back to trigger
        // scripts, so type is never null below, where type.num and type.toString are used without
        // a check.
        ScriptTypeEnum type = ScriptTypeEnum.getEnumFromNum(StringUtils.checkInt(request.getParameter("script_type"), 0));
        type = (type == null) ? ScriptTypeEnum.TRIGGER_ENUM : type;
        String dir = ScriptManager.getScriptDir(type);
        Object[][] asked = askedAttributes(type);
        // values[i] holds the value of the attribute in asked[i]; both the save and the load
        // branches fill it, and the table rows read it.
        String[] values = new String[asked.length];
        // The same right gates saving, deleting and whether the page is editable at all.
        boolean mayModify = ctx.getSecurityContext().hasAccess(ObjectActionInfo.Script__create_modify_scripts);
        boolean isNew = "new".equals(doit);

        String text = "";
        boolean jspLike = false;
        boolean generated = false;

        // A save posted by a user without the right skips this branch and falls through to the
        // load branch, so that user sees the stored script instead of the posted text.
        if ("save".equals(doit) && mayModify)
        {
            text = StringUtils.checkString(request.getParameter("script_content"), "");
            jspLike = "true".equals(request.getParameter("jsp_like"));
            // The name must be one file directly in the type's folder: "../x" fails on the slash
            // and on the leading dot. Setting isNew keeps the name input field on the page, so the
            // user can correct the name while the posted text is shown again.
            if (name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith("."))
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString() + ": "
                    + ((name.length() == 0) ? ctx.getMessage(ResourceList.getId("SELECTBEANS_INFO_VALUE_REQUIRED")).toString() : StringUtils.escapeForHTML(name))));
                isNew = true;
            }
            else
            {
                IDoc existing = ctx.getDocStoreMgr().get(dir + name, false);
                generated = existing != null && "yes".equals(existing.getAttribute(DocAttrsEnum.GENERATED_ENUM));
                // A script whose GENERATED attribute is "yes" is never overwritten; generated then
                // makes the page read-only and no success message is printed.
                if (!generated)
                {
                    IDoc doc = ctx.getDocStoreMgr().create(dir + name, false);
                    doc.setContent(text);
                    doc.setAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db, Boolean.toString(jspLike));
                    for (int i = 0; i < asked.length; i++)
                    {
                        // Each attribute is read from the request parameter named by its db name,
                        // which is the same field name given to its control in the table below.
                        values[i] = StringUtils.checkString(request.getParameter(((DocAttrsEnum) asked[i][0]).db), "");
                        doc.setAttribute(((DocAttrsEnum) asked[i][0]).db, values[i]);
                    }
                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY)));
                    // The compile check runs after storing, so a script with compile errors is
                    // still saved.
                    showCompileErrors(text, jspLike);
                }
            }
        }
        else if ("delete".equals(doit) && mayModify && name.length() > 0)
        {
            ctx.getDocStoreMgr().delete(dir + name, false);
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.getId("GENERAL_INFO_DELETE")).toString() + ": " + StringUtils.escapeForHTML(name)));
            // After a delete, the page shows a blank new-script form with an editable name field.
            name = "";
            isNew = true;
        }
        else if (!isNew && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.startsWith("."))
        {
            IDoc doc = ctx.getDocStoreMgr().get(dir + name, false);
            if (doc == null)
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.DOCSTORE_INFO_NO_RETRIEVE,
                    new Object[] {StringUtils.escapeForHTML(dir + name)})));
            }
            else
            {
                text = doc.getContent();
                // The flags count only when they equal "true" and "yes"; a missing attribute
                // leaves them false.
                jspLike = "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM));
                generated = "yes".equals(doc.getAttribute(DocAttrsEnum.GENERATED_ENUM));
                for (int i = 0; i < asked.length; i++)
                {
                    values[i] = doc.getAttribute((DocAttrsEnum) asked[i][0]);
                }
            }
        }
        else
        {
            // Reached for a new script, an empty or invalid name, or a denied delete; the form
            // starts blank.
            isNew = true;
        }

        // Generated scripts stay read-only even for users who may modify scripts.
        boolean editable = mayModify && !generated;
        BackLink back = new BackLink(request);

        TableBean table = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.CONSOLE_INFO_SCRIPTS_CONSOLE), 2, null,
            new String[] {"20%", "80%"});
        table.setType(TableBean.TYPE_PROPERTIES);
        table.addRow(new String[] {ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), StringUtils.escapeForHTML(type.toString(ctx))});
        // When the name is not editable, the hidden field still posts it back, so a later save or
        // delete targets the same script.
        table.addRow(new String[] {ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(),
            (isNew && editable)
                ? "<input type=text name=script_name size=60 value=\"" + StringUtils.escapeForHTML(name) + "\">"
                : StringUtils.escapeForHTML(name) + "<input type=hidden name=script_name value=\"" + StringUtils.escapeForHTML(name) + "\">"});
        table.addRow(new String[] {"JSP-like",
            "<input type=checkbox name=jsp_like value=true" + (jspLike ? " checked" : "") + (editable ? "" : " disabled") + ">"});
        for (int i = 0; i < asked.length; i++)
        {
            String field = ((DocAttrsEnum) asked[i][0]).db;
            // A null spec type (asked[i][2]) means a catalog is chosen: a catalog drop-down
            // labelled by the message id in asked[i][1]. Otherwise a spec picker of that spec type
            // is shown, labelled with the spec type's text.
            SelectInputCtrl ctrl = (asked[i][2] == null) ? CatalogCtrls.newDropDownCatalogs(ctx, field, values[i])
                : new SpecsCtrl(ctx, field, values[i], (SpecTypeEnum) asked[i][2]);
            String label = (asked[i][2] == null) ? ctx.getMessage(((Integer) asked[i][1]).intValue()).toString() : asked[i][2].toString();
            table.addRow(new String[] {StringUtils.escapeForHTML(label), editable ? ctrl.toString()
                : StringUtils.escapeForHTML(StringUtils.checkString(values[i], ""))});
        }
        table.addRow(new String[] {ctx.getMessage(ResourceList.DOCSTORE_INFO_CONTENT).toString(),
            "<textarea name=script_content rows=25 cols=100 wrap=off" + (editable ? "" : " readonly") + ">"
                + StringUtils.escapeForHTML(text) + "</textarea>"});

        out.println("<form method=post name=edit_script_form action='" + Tools.getURL(ctx, subMenu) + "'>");
        // The form always posts doit=save; the delete button rewrites doit before it submits.
        out.println("<input type=hidden name=doit value=save>");
        // Posting the type's number lets the next request resolve the same folder and the same
        // asked attributes.
        out.println("<input type=hidden name=script_type value='" + type.num + "'>");
        out.println(back.getIntoForm());
        out.println(table.displayTable());
        out.println("</form>");

        ButtonList buttons = new ButtonList();
        buttons.addButton(ctx, back);
        if (editable)
        {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                "onclick='document.edit_script_form.submit(); return false'", true, null));
            // Only a loaded script can be deleted; a new one has nothing stored yet.
            if (!isNew)
            {
                buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                    "onclick='document.edit_script_form.doit.value=\"delete\"; document.edit_script_form.submit(); return false'", true, null));
            }
        }
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.println(buttons.toString());
    }

    /**
     * The document attributes that the readers of the kind's scripts filter on, asked for in the
     * editor: per attribute, the label (for a catalog) and the spec type a spec is chosen from
     * (null: a catalog is chosen).
     */
    private static Object[][] askedAttributes(ScriptTypeEnum type)
    {
        // Columns: script type, document attribute, label message id, spec type. The
        // catalog-to-catalog export has two rows, so it asks for a source and a destination
        // catalog; a type with no row gets no attribute fields.
        Object[][] all = {
            {ScriptTypeEnum.CATALOG_EXPORT_ENUM, DocAttrsEnum.ATTR_SPEC_ID_ENUM, null, SpecTypeEnum.MKT_SPEC_ENUM},
            {ScriptTypeEnum.CATALOG_PREVIEW_ENUM, DocAttrsEnum.CATALOG_ID_ENUM, ResourceList.GENERAL_INFO_CATALOG, null},
            {ScriptTypeEnum.ENTRY_BUILD_ENUM, DocAttrsEnum.CATALOG_ID_ENUM, ResourceList.GENERAL_INFO_CATALOG, null},
            {ScriptTypeEnum.AGGREGATE_UPDATE_ENUM, DocAttrsEnum.ATTR_SPEC_ID_ENUM, null, SpecTypeEnum.PRIMARY_SPEC_ENUM},
            {ScriptTypeEnum.IMPORT_ENUM, DocAttrsEnum.ATTR_SPEC_ID_ENUM, null, SpecTypeEnum.FILE_SPEC_ENUM},
            {ScriptTypeEnum.REPORT_ENUM, DocAttrsEnum.ATTR_SCRIPT_INPUT_SPEC_ID_ENUM, null, SpecTypeEnum.SCRIPT_INPUT_SPEC_ENUM},
            {ScriptTypeEnum.CATALOG_CATALOG_EXPORT_ENUM, DocAttrsEnum.CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM, ResourceList.SELECTBEANS_INFO_SOURCE, null},
            {ScriptTypeEnum.CATALOG_CATALOG_EXPORT_ENUM, DocAttrsEnum.CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM, ResourceList.SELECTBEANS_INFO_DESTINATION, null}};
        ArrayList asked = new ArrayList();
        for (Object[] row : all)
        {
            if (row[0] == type)
            {
                // Drops the type column, so each returned row is {attribute, label, spec type},
                // the indices 0, 1 and 2 used in display.
                asked.add(new Object[] {row[1], row[2], row[3]});
            }
        }
        return (Object[][]) asked.toArray(new Object[asked.size()][]);
    }

    /** Shows the errors a saved script's text has when compiled. */
    private void showCompileErrors(String text, boolean jspLike) throws IOException
    {
        ArrayList errors = new ArrayList();
        try
        {
            // The compiler fills errors. Nothing is shown unless it throws; then the exception
            // message is printed, followed by every collected entry except the last, so with three
            // entries the first two are shown.
            Script.getScript(ctx, new StringReader(text), jspLike, errors);
        }
        catch (AustinException e)
        {
            StringBuffer sb = new StringBuffer("<b>" + ctx.getMessage(ResourceList.CONSOLE_INFO_COMPILE_TIME_ERROR) + ":</b><br>");
            sb.append(StringUtils.escapeForHTML(e.getMessage())).append("<br>");
            for (int i = 0; i < errors.size() - 1; i++)
            {
                sb.append(StringUtils.escapeForHTML(String.valueOf(errors.get(i)))).append("<br>");
            }
            out.println(sb.toString());
        }
    }
}
