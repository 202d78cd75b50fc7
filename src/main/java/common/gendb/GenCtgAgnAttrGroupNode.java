package common.gendb;

/**
 * A row of tctg_agn_attr_group_node: a spec node of an attribute collection, listed (included L),
 * a whole spec taken in dynamically (R, on its root node) or a node taken out of such a spec (N).
 */
public class GenCtgAgnAttrGroupNode
{
    int agn_attr_group_id;
    int agn_spec_id;
    int agn_node_id;
    String agn_included;
    int agn_version_id;
    int agn_next_version_id = GenCtgAgnAttrGroupNodeTable.CURRENT_VERSION;

    public GenCtgAgnAttrGroupNode()
    {
    }

    public GenCtgAgnAttrGroupNode(int groupId, int specId, int nodeId, String included, int versionId)
    {
        agn_attr_group_id = groupId;
        agn_spec_id = specId;
        agn_node_id = nodeId;
        agn_included = included;
        agn_version_id = versionId;
    }

    public int getAttrGroupId()
    {
        return agn_attr_group_id;
    }

    public int getSpecId()
    {
        return agn_spec_id;
    }

    public int getNodeId()
    {
        return agn_node_id;
    }

    public String getIncluded()
    {
        return agn_included;
    }
}
