/*
 * Reads the request to pick one of three paths: storing posted text, loading a named script, or
 * starting a blank one. Each path sets the shared text, jspLike and generated values, which then
 * decide what the form shows and whether it can be edited. The form always posts back to this page
 * with doit=save and the same type, so every commit goes through the save path. showCompileErrors
 * runs only after a script has been stored.
 */
package common.jspTools;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptTypeEnum;
import common.error.AustinException;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptManager;
import common.locale.ResourceList;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.StringUtils;

/**
 * The body of the script edit page (edit_script): shows a script of the document store with its
 * text and its JSP-like flag, and saves it. doit "edit" opens the script of script_name, "new" an
 * empty one to name, "save" stores the posted text (a new name makes a new script). Scripts live
 * in the folder of their type (script_type, the type's number). Generated scripts, and every
 * script for users without the right to create or modify scripts, are shown read-only.
 */
public class EditScriptHelper
{
    private final AustinContext ctx;
    private final HttpServletRequest request;
    private final JspWriter out;
    /**
     * The page whose URL the form posts to; the table and the button scroller are drawn for it
     * too.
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
        // Without doit, the request opens the script named by script_name.
        String doit = StringUtils.checkString(request.getParameter("doit"), "edit");
        String name = StringUtils.checkString(request.getParameter("script_name"), "").trim();
        // Any script_type other than the TRIGO_APP type's number, including a missing or
        // non-numeric one, selects the trigger type and its folder.
        ScriptTypeEnum type = (StringUtils.checkInt(request.getParameter("script_type"), 0) == ScriptTypeEnum.TRIGO_APP_ENUM.num)
            ? ScriptTypeEnum.TRIGO_APP_ENUM : ScriptTypeEnum.TRIGGER_ENUM;
        String dir = ScriptManager.getScriptDir(type);
        boolean mayModify = ctx.getSecurityContext().hasAccess(ObjectActionInfo.Script__create_modify_scripts);
        boolean isNew = "new".equals(doit);

        String text = "";
        boolean jspLike = false;
        boolean generated = false;

        // A save needs the right to create or modify scripts. Without it, isNew stays false, so
        // the next branch just reloads the stored script.
        if ("save".equals(doit) && mayModify)
        {
            text = StringUtils.checkString(request.getParameter("script_content"), "");
            jspLike = "true".equals(request.getParameter("jsp_like"));
            // Rejects empty names, names with a slash or backslash, and names starting with a dot,
            // since the name is appended to the folder path. Setting isNew keeps the name field
            // editable so it can be corrected.
            if (name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith("."))
            {
                out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString() + ": " + StringUtils.escapeForHTML(name)));
                isNew = true;
            }
            else
            {
                IDoc existing = ctx.getDocStoreMgr().get(dir + name, false);
                // A stored script marked generated is never overwritten. The posted text stays on
                // screen, read-only, and no message is shown.
                generated = existing != null && "yes".equals(existing.getAttribute(DocAttrsEnum.GENERATED_ENUM));
                if (!generated)
                {
                    IDoc doc = ctx.getDocStoreMgr().create(dir + name, false);
                    doc.setContent(text);
                    // Stored as "true" or "false", the same text the load branch compares against.
                    doc.setAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db, Boolean.toString(jspLike));
                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY)));
                    // The check runs after storing, so a script that fails to compile is still
                    // saved.
                    showCompileErrors(text, jspLike);
                }
            }
        }
        else if (!isNew && name.length() > 0)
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
                // A missing attribute, or any value but "true", leaves the box unchecked.
                jspLike = "true".equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM));
                generated = "yes".equals(doc.getAttribute(DocAttrsEnum.GENERATED_ENUM));
            }
        }
        else
        {
            // Reached for doit=new, or when no name was given: a blank script whose name is typed
            // in.
            isNew = true;
        }

        // Decides every control's state below, and whether the commit button appears.
        boolean editable = mayModify && !generated;
        BackLink back = new BackLink(request);

        TableBean table = new TableBean(request, ctx, subMenu, ctx.getMessage(ResourceList.CONSOLE_INFO_SCRIPTS_CONSOLE), 2, null,
            new String[] {"20%", "80%"});
        table.setType(TableBean.TYPE_PROPERTIES);
        table.addRow(new String[] {ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), StringUtils.escapeForHTML(type.toString(ctx))});
        // A named script keeps its name. It is shown as text with a hidden field, so the save
        // posts the same name again.
        table.addRow(new String[] {ctx.getMessage(ResourceList.CONSOLE_INFO_NAME).toString(),
            (isNew && editable)
                ? "<input type=text name=script_name size=60 value=\"" + StringUtils.escapeForHTML(name) + "\">"
                : StringUtils.escapeForHTML(name) + "<input type=hidden name=script_name value=\"" + StringUtils.escapeForHTML(name) + "\">"});
        table.addRow(new String[] {"JSP-like",
            "<input type=checkbox name=jsp_like value=true" + (jspLike ? " checked" : "") + (editable ? "" : " disabled") + ">"});
        table.addRow(new String[] {ctx.getMessage(ResourceList.DOCSTORE_INFO_CONTENT).toString(),
            "<textarea name=script_content rows=25 cols=100 wrap=off" + (editable ? "" : " readonly") + ">"
                + StringUtils.escapeForHTML(text) + "</textarea>"});

        out.println("<form method=post name=edit_script_form action='" + Tools.getURL(ctx, subMenu) + "'>");
        // Every commit is a save; script_type keeps the script in the same folder.
        out.println("<input type=hidden name=doit value=save>");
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
        }
        out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
        out.println(buttons.toString());
    }

    /** Shows the errors a saved script's text has when compiled. */
    private void showCompileErrors(String text, boolean jspLike) throws IOException
    {
        ArrayList errors = new ArrayList();
        try
        {
            // getScript collects messages in errors. Output appears only when it throws; a clean
            // compile prints nothing.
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
