/*
 * Links one spec node (spec id and node id) to the attribute collection with the group id.
 */
package common.gendb;

/** A row of tctg_agd_attr_group_detail: a spec node that an attribute collection holds. */
public class GenCtgAgdAttrGroupDetail
{
    int agd_attr_group_id;
    int agd_spec_id;
    int agd_node_id;

    public GenCtgAgdAttrGroupDetail()
    {
    }

    /**
     * Sets all three keys at once; the no-argument constructor leaves them at 0.
     */
    public GenCtgAgdAttrGroupDetail(int groupId, int specId, int nodeId)
    {
        agd_attr_group_id = groupId;
        agd_spec_id = specId;
        agd_node_id = nodeId;
    }

    public int getAttrGroupId()
    {
        return agd_attr_group_id;
    }

    public int getSpecId()
    {
        return agd_spec_id;
    }

    public int getNodeId()
    {
        return agd_node_id;
    }
}
