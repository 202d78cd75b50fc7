package common.austinBeans;

import java.io.Serializable;

/**
 * What the steps of a new lookup table choose, kept in the session basket: the table's type
 * (LOOKUP_TABLE or a range type), its spec (id as text), its name, and how its rows come in (typed
 * in or imported from a file).
 */
public class LookupTableBean implements Serializable
{
    private String name;
    private String lkpType;
    private String lkpSpec;
    private String inputType;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLkpType()
    {
        return lkpType;
    }

    public void setLkpType(String lkpType)
    {
        this.lkpType = lkpType;
    }

    /** The chosen spec's id, as text. */
    public String getLkpSpec()
    {
        return lkpSpec;
    }

    public void setLkpSpec(String lkpSpec)
    {
        this.lkpSpec = lkpSpec;
    }

    public String getInputType()
    {
        return inputType;
    }

    public void setInputType(String inputType)
    {
        this.inputType = inputType;
    }
}
