package common.gendb;

/** A row of tsec_cvi_ctg_view: a view of a catalog or hierarchy (object type a SessionBeanEnum's stored name). */
public class GenSecCviCtgView
{
    int cvi_view_id;
    int cvi_company_id;
    int cvi_object_id;
    String cvi_object_type;
    String cvi_view_name;

    GenSecCviCtgView()
    {
    }

    public int getViewId()
    {
        return cvi_view_id;
    }

    public int getObjectId()
    {
        return cvi_object_id;
    }

    public String getObjectType()
    {
        return cvi_object_type;
    }

    public String getViewName()
    {
        return cvi_view_name;
    }
}
