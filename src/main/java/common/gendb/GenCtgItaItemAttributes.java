/*
 * Holds one attribute value of an item over a version range, which GenCtgItaItemAttributesTable
 * inserts and reads by item or catalog, as current or as of a version.
 */
package common.gendb;

/** A row of tctg_ita_item_attributes: the value (as text) of one attribute of an item, at its versions. */
public class GenCtgItaItemAttributes
{
    int ita_company_id;
    int ita_catalog_id;
    int ita_item_id;
    int ita_node_id;
    String ita_value;
    int ita_version_id;
    int ita_next_version_id;

    GenCtgItaItemAttributes()
    {
    }

    public GenCtgItaItemAttributes(int companyId, int catalogId, int itemId, int nodeId, String value, int versionId)
    {
        ita_company_id = companyId;
        ita_catalog_id = catalogId;
        ita_item_id = itemId;
        ita_node_id = nodeId;
        ita_value = value;
        ita_version_id = versionId;
        // 999999999 marks the value as current; endCurrent replaces it with the version the value
        // ends at.
        ita_next_version_id = 999999999;
    }

    public int getNodeId()
    {
        return ita_node_id;
    }

    public String getValue()
    {
        return ita_value;
    }
    public int getItemId()
    {
        return ita_item_id;
    }

    public int getVersionId()
    {
        return ita_version_id;
    }
}
