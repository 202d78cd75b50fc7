/*
 * Holds one search condition in fields named after the columns of tctg_sep_search_parameter; the
 * public constructor fills all seven for GenCtgSepSearchParameterTable.insert, and the empty one
 * leaves them unset.
 */
package common.gendb;

/** A row of tctg_sep_search_parameter: one condition of a named set of search parameters of a catalog. */
public class GenCtgSepSearchParameter
{
    int sep_company_id;
    int sep_catalog_id;
    String sep_name;
    int sep_node_id;
    String sep_negate;
    String sep_predicate;
    String sep_value;

    GenCtgSepSearchParameter()
    {
    }

    public GenCtgSepSearchParameter(int companyId, int catalogId, String name, int nodeId, String negate, String predicate, String value)
    {
        sep_company_id = companyId;
        sep_catalog_id = catalogId;
        sep_name = name;
        sep_node_id = nodeId;
        sep_negate = negate;
        sep_predicate = predicate;
        sep_value = value;
    }

    /**
     * The query behind GenCtgSepSearchParameterTable.getNames selects only sep_name, so rows it
     * returns carry a name and nothing else that was stored.
     */
    public String getName()
    {
        return sep_name;
    }

    public int getNodeId()
    {
        return sep_node_id;
    }

    public String getNegate()
    {
        return sep_negate;
    }

    public String getPredicate()
    {
        return sep_predicate;
    }

    public String getValue()
    {
        return sep_value;
    }
}
