package common.austinBeans;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.error.AustinException;

/**
 * The script chosen in a selection step, kept in the session basket per kind of script (the
 * number the pages pass; 18 is a report script): its name (the document's name in the folder of
 * its kind), the step's label (type) and the id of the script's input spec ("-1" for none). As a
 * document bean it reads and writes the script's text.
 */
public class ScriptBean extends StringBean implements DocBean
{
    /** The kind of the report scripts. */
    public static final int REPORT_SCRIPT_TYPE = 18;

    private int scriptType;
    private String inputSpecId = "-1";
    private String path;
    private String content;
    private int specId = -1;
    private int sourceCatalogId = -1;
    private int destinationCatalogId = -1;

    public ScriptBean()
    {
    }

    public ScriptBean(int scriptType)
    {
        this.scriptType = scriptType;
    }

    public int getScriptType()
    {
        return scriptType;
    }

    public void setScriptType(int scriptType)
    {
        this.scriptType = scriptType;
    }

    /** The folder of the document store that holds the scripts of the kind. */
    public static String getScriptDir(int scriptType)
    {
        return (scriptType == REPORT_SCRIPT_TYPE) ? "/scripts/reports/" : "/scripts/type_" + scriptType + "/";
    }

    /** The path of the chosen script: the one set, else the script of the name in its kind's folder; null before a choice. */
    public String getPath()
    {
        if (path != null)
        {
            return path;
        }
        return (getName() == null) ? null : getScriptDir(scriptType) + getName();
    }

    /** Chooses the script at the path (its name is the path's last part). */
    public void setPath(String path)
    {
        this.path = path;
        setName((path == null) ? null : path.substring(path.lastIndexOf('/') + 1));
    }

    /** Chooses the script of the name, taking its input spec from its document's attribute. */
    public void setScript(AustinContext ctx, String name) throws AustinException
    {
        setName(name);
        path = null;
        IDoc doc = ctx.getDocStoreMgr().get(getPath(), false);
        String spec = (doc == null) ? null : doc.getAttribute(DocAttrsEnum.ATTR_SCRIPT_INPUT_SPEC_ID_ENUM);
        inputSpecId = (spec == null) ? "-1" : spec;
    }

    /** The source catalog a catalog to catalog export script is chosen for. */
    public int getSourceCatalogId()
    {
        return sourceCatalogId;
    }

    public void setSourceCatalogId(int sourceCatalogId)
    {
        this.sourceCatalogId = sourceCatalogId;
    }

    /** The destination catalog a catalog to catalog export script is chosen for. */
    public int getDestinationCatalogId()
    {
        return destinationCatalogId;
    }

    public void setDestinationCatalogId(int destinationCatalogId)
    {
        this.destinationCatalogId = destinationCatalogId;
    }

    public String getInputSpecId()
    {
        return inputSpecId;
    }

    /** Whether the chosen script takes input parameters (it names an input spec). */
    public boolean needInputParameters()
    {
        return getName() != null && inputSpecId != null && !"-1".equals(inputSpecId.trim()) && inputSpecId.trim().length() > 0;
    }

    /**
     * Sets the spec the bean's scripts are for (an export script's destination spec, a feed's
     * file spec): a script the bean writes is marked with it (ATTR_SPEC_ID), so that the steps
     * choosing a script can offer only the ones of that spec.
     */
    public void setSpecId(AustinContext ctx, int specId)
    {
        this.specId = specId;
    }

    /** The folder of the scripts of the bean's kind. */
    public String getDir()
    {
        return getScriptDir(scriptType);
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /** Reads the text of the script at the bean's path (none when there is no such document). */
    public void fromDb(AustinContext ctx) throws AustinException
    {
        IDoc doc = (getPath() == null) ? null : ctx.getDocStoreMgr().get(getPath(), false);
        content = (doc == null) ? null : doc.getContent();
    }

    /** Writes the bean's text to the script at its path, creating or replacing it. */
    public void toDB(AustinContext ctx) throws AustinException
    {
        IDoc doc = ctx.getDocStoreMgr().create(getPath(), true);
        doc.setContent(content == null ? "" : content);
        if (specId >= 0)
        {
            doc.setAttribute(DocAttrsEnum.ATTR_SPEC_ID_ENUM.db, Integer.toString(specId));
        }
    }
}
