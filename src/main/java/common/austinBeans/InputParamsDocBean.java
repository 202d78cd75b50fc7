package common.austinBeans;

import java.util.HashMap;

import common.context.AustinContext;

/**
 * The input parameters document of a script being named or edited: its name, the folder it goes
 * in (the folder of the script's parameters), the script's input spec id and the parameters'
 * values by name. The document holds one "name=value" line per parameter.
 */
public class InputParamsDocBean extends StringBean
{
    /** The folder of the input parameters documents of all scripts. */
    public static final String PARAMS_DIR = "/params/";

    private String dir = PARAMS_DIR;
    private String inputSpecId = "-1";
    private HashMap attributes = new HashMap();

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
}
