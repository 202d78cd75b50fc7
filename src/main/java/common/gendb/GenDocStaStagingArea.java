package common.gendb;

/** A row of tdoc_sta_staging_area: a company's staging area by name, a folder of the document store. */
public class GenDocStaStagingArea
{
    int sta_id;
    int sta_company_id;
    String sta_name;
    String sta_path;

    GenDocStaStagingArea()
    {
    }

    public GenDocStaStagingArea(int companyId, String name, String path)
    {
        sta_company_id = companyId;
        sta_name = name;
        sta_path = path;
    }

    public int getId()
    {
        return sta_id;
    }

    public String getName()
    {
        return sta_name;
    }

    public String getPath()
    {
        return sta_path;
    }
}
