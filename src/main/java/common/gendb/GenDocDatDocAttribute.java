package common.gendb;

/** A row of tdoc_dat_doc_attribute: one named attribute of a document of the document store. */
public class GenDocDatDocAttribute
{
    int dat_company_id;
    String dat_path;
    String dat_name;
    String dat_value;

    GenDocDatDocAttribute()
    {
    }

    public GenDocDatDocAttribute(int companyId, String path, String name, String value)
    {
        dat_company_id = companyId;
        dat_path = path;
        dat_name = name;
        dat_value = value;
    }

    public String getPath()
    {
        return dat_path;
    }

    public String getName()
    {
        return dat_name;
    }

    public String getValue()
    {
        return dat_value;
    }
}
