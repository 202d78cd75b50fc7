package common.austinBeans;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.error.AustinException;

/**
 * The input parameters document of a script being named or edited: its name, the folder it goes
 * in (the folder of the script's parameters), the script's input spec id and the parameters'
 * values by name (or typed as text). The document holds one "name=value" line per parameter.
 */
public class InputParamsDocBean extends StringBean implements DocBean
{
    /** The folder of the input parameters documents of all scripts. */
    public static final String PARAMS_DIR = "/params/";

    private String dir = PARAMS_DIR;
    private String inputSpecId = "-1";
    private HashMap attributes = new HashMap();
    /** The values typed as text for a script's input parameters (SelectScriptInputParamsValues). */
    private String values;

    /** The folder of the input parameters documents of the script of the name. */
    public static String getDirForScript(String scriptName)
    {
        return PARAMS_DIR + scriptName + "/";
    }

    /** Makes the document one of the script's parameters (in the script's folder, with its input spec). */
    public void setForScript(AustinContext ctx, ScriptBean script)
    {
        if (script.getName() != null)
        {
            dir = getDirForScript(script.getName());
        }
        inputSpecId = script.getInputSpecId();
    }

    public String getDir()
    {
        return dir;
    }

    public void setDir(String dir)
    {
        this.dir = dir;
    }

    public String getPath()
    {
        return dir + getName();
    }

    public String getInputSpecId()
    {
        return inputSpecId;
    }

    public void setInputSpecId(String inputSpecId)
    {
        this.inputSpecId = inputSpecId;
    }

    public HashMap getAttributes()
    {
        return attributes;
    }

    public void setAttributes(HashMap attributes)
    {
        this.attributes = attributes;
    }

    public void setAttribute(String name, String value)
    {
        attributes.put(name, value);
    }

    public String getValues()
    {
        return values;
    }

    public void setValues(String values)
    {
        this.values = values;
    }

    /** The document's text: one "name=value" line per parameter. */
    public String getContent()
    {
        StringBuffer text = new StringBuffer();
        for (Iterator it = new java.util.TreeMap(attributes).entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString();
    }

    /** Takes the parameters' values from "name=value" lines. */
    public void setContent(String content)
    {
        Properties values = new Properties();
        try
        {
            values.load(new java.io.StringReader(content == null ? "" : content));
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(e);
        }
        attributes = new HashMap(values);
    }

    /** Reads the values of the document at the bean's path (none where there is no document). */
    public void fromDb(AustinContext ctx) throws AustinException
    {
        attributes = new HashMap();
        IDoc doc = ctx.getDocStoreMgr().get(getPath(), false);
        if (doc == null)
        {
            return;
        }
        Properties values = new Properties();
        try
        {
            values.load(doc.getContentReader());
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot read the input parameters " + getPath(), e);
        }
        attributes.putAll(values);
    }

    /** Writes the values to the document at the bean's path, one "name=value" line each, with the input spec id. */
    public void toDB(AustinContext ctx) throws AustinException
    {
        Properties values = new Properties();
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() != null && entry.getValue() != null)
            {
                values.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        StringWriter text = new StringWriter();
        try
        {
            values.store(text, null);
        }
        catch (IOException e)
        {
            throw new AustinException("Cannot write the input parameters " + getPath(), e);
        }
        IDoc doc = ctx.getDocStoreMgr().create(getPath(), true);
        doc.setContent(text.toString());
        doc.setAttribute(DocAttrsEnum.ATTR_SCRIPT_INPUT_SPEC_ID_ENUM.db, inputSpecId);
    }
}
