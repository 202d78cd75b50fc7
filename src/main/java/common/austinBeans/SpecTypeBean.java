package common.austinBeans;

import java.io.Serializable;

/**
 * What the steps of a new spec choose, kept in the session basket: the spec type, the name, and for
 * a file spec its file type, delimiter and whether the file's first line is a header.
 */
public class SpecTypeBean implements Serializable
{
    public String specType;
    public String name;
    public String fileType;
    public String delim;
    public String ignoreHeader;

    public void setType(String specType)
    {
        this.specType = specType;
    }

    /** Forgets every choice, for the next new spec. */
    public void reset()
    {
        specType = null;
        name = null;
        fileType = null;
        delim = null;
        ignoreHeader = null;
    }
}
