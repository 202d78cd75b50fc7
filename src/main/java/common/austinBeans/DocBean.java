package common.austinBeans;

import java.io.Serializable;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * A document of the document store held by a page: its name under the bean's directory, its path
 * (directory + name) and its text, read with fromDb and written with toDB.
 */
public class DocBean implements Serializable
{
    private String path;
    private String content;

    /** The directory the bean's documents are kept in. */
    public String getDir()
    {
        return "/scripts/";
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /** The path below the bean's directory. */
    public String getName()
    {
        String p = getPath();
        if (p == null)
        {
            return null;
        }
        return p.startsWith(getDir()) ? p.substring(getDir().length()) : p;
    }

    public void setName(String name)
    {
        setPath(getDir() + name);
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /** Reads the text of the document at the bean's path (none when there is no such document). */
    public void fromDb(AustinContext ctx) throws AustinException
    {
        IDoc doc = ctx.getDocStoreMgr().get(getPath(), false);
        content = (doc == null) ? null : doc.getContent();
    }

    /** Writes the bean's text to the document at its path, creating or replacing it. */
    public void toDB(AustinContext ctx) throws AustinException
    {
        IDoc doc = ctx.getDocStoreMgr().create(getPath(), true);
        doc.setContent(content == null ? "" : content);
    }
}
