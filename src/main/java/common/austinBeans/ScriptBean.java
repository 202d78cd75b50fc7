package common.austinBeans;

import java.io.Serializable;

/**
 * A script chosen on a selection page (its path in the document store), of one kind of script, kept in the session
 * basket; as a document bean it reads and writes the script's text.
 */
public class ScriptBean extends DocBean implements Serializable
{
    private int scriptType;
    private String path;

    public int getScriptType()
    {
        return scriptType;
    }

    public void setScriptType(int scriptType)
    {
        this.scriptType = scriptType;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
