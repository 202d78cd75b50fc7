package common.austinBeans;

import java.io.Serializable;

/**
 * Where a binary feed puts the files of a zip it fetched (kept in the session basket): the
 * document store folder, and whether the files keep the folders they had in the zip.
 */
public class ZipPathBean implements Serializable
{
    private String docStorePath;
    private boolean keepPath;

    public String getDocStorePath()
    {
        return docStorePath;
    }

    public void setDocStorePath(String docStorePath)
    {
        this.docStorePath = docStorePath;
    }

    public boolean getKeepPath()
    {
        return keepPath;
    }

    public void setKeepPath(boolean keepPath)
    {
        this.keepPath = keepPath;
    }
}
