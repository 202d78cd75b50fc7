package common.gendb;

/**
 * A row of tctg_sme_spec_map_entry: one mapping of a spec map, from a node of the source object
 * to a node of the destination object, with the script that works out the value (or null).
 */
public class GenCtgSmeSpecMapEntry
{
    int sme_map_id;
    int sme_src_object_id;
    int sme_src_node_id;
    int sme_dst_object_id;
    int sme_dst_node_id;
    String sme_script;

    GenCtgSmeSpecMapEntry()
    {
    }

    public GenCtgSmeSpecMapEntry(int mapId, int srcObjectId, int srcNodeId, int dstObjectId, int dstNodeId, String script)
    {
        sme_map_id = mapId;
        sme_src_object_id = srcObjectId;
        sme_src_node_id = srcNodeId;
        sme_dst_object_id = dstObjectId;
        sme_dst_node_id = dstNodeId;
        sme_script = script;
    }

    public int getSrcObjectId()
    {
        return sme_src_object_id;
    }

    public int getSrcNodeId()
    {
        return sme_src_node_id;
    }

    public int getDstObjectId()
    {
        return sme_dst_object_id;
    }

    public int getDstNodeId()
    {
        return sme_dst_node_id;
    }

    public String getScript()
    {
        return sme_script;
    }
}
