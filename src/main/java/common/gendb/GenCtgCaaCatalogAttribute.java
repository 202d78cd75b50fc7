package common.gendb;

/** A row of tctg_caa_catalog_attribute: one value of an attribute of a catalog, at its versions. */
public class GenCtgCaaCatalogAttribute
{
    int caa_company_id;
    int caa_catalog_id;
    String caa_name;
    String caa_value;
    int caa_version_id;
    int caa_next_version_id;

    GenCtgCaaCatalogAttribute()
    {
    }

    public String getName()
    {
        return caa_name;
    }

    public String getValue()
    {
        return caa_value;
    }
}
