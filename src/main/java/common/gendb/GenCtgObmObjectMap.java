package common.gendb;

/** A row of tctg_obm_object_map (the view of the spec maps): a map of a source object (spec or catalog) onto a destination one. */
public class GenCtgObmObjectMap
{
    int obm_id;
    int obm_company_id;
    String obm_name;
    String obm_type;
    int obm_src_object_id;
    int obm_dst_object_id;

    GenCtgObmObjectMap()
    {
    }

    public int getId()
    {
        return obm_id;
    }

    public String getName()
    {
        return obm_name;
    }

    public String getType()
    {
        return obm_type;
    }

    public int getSrcObjectId()
    {
        return obm_src_object_id;
    }

    public int getDstObjectId()
    {
        return obm_dst_object_id;
    }
}
