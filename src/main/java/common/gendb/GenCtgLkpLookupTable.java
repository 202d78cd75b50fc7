/*
 * Holds one lookup table row, built with an id from GenCtgLkpLookupTableTable.getSequence and read
 * back by id, name or company.
 */
package common.gendb;

/** A row of tctg_lkp_lookup_table: a lookup table of a company, its spec and its type. */
public class GenCtgLkpLookupTable
{
    /**
     * getById finds the row by this id alone, while getByName and delete also need lkp_company_id.
     */
    int lkp_id;
    int lkp_company_id;
    String lkp_name;
    int lkp_spec_id;
    String lkp_type;

    GenCtgLkpLookupTable()
    {
    }

    public GenCtgLkpLookupTable(int id, int companyId, String name, int specId, String type)
    {
        lkp_id = id;
        lkp_company_id = companyId;
        lkp_name = name;
        lkp_spec_id = specId;
        lkp_type = type;
    }

    public int getId()
    {
        return lkp_id;
    }

    public int getCompanyId()
    {
        return lkp_company_id;
    }

    public String getName()
    {
        return lkp_name;
    }

    public int getSpecId()
    {
        return lkp_spec_id;
    }

    public String getType()
    {
        return lkp_type;
    }
}
