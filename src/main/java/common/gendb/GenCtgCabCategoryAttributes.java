package common.gendb;

/** A row of tctg_cab_category_attributes: the value (as text) of one attribute of a category. */
public class GenCtgCabCategoryAttributes
{
    int cab_company_id;
    int cab_ctr_id;
    int cab_category_id;
    int cab_node_id;
    String cab_value;

    GenCtgCabCategoryAttributes()
    {
    }

    public GenCtgCabCategoryAttributes(int companyId, int ctrId, int categoryId, int nodeId, String value)
    {
        cab_company_id = companyId;
        cab_ctr_id = ctrId;
        cab_category_id = categoryId;
        cab_node_id = nodeId;
        cab_value = value;
    }

    public int getNodeId()
    {
        return cab_node_id;
    }

    public String getValue()
    {
        return cab_value;
    }
}
