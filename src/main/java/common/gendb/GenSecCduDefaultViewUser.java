package common.gendb;

/** A row of tsec_cdu_default_view_user: the view a user chose as default for a catalog or hierarchy. */
public class GenSecCduDefaultViewUser
{
    int cdu_company_id;
    int cdu_user_id;
    int cdu_object_id;
    String cdu_object_type;
    int cdu_view_id;

    GenSecCduDefaultViewUser()
    {
    }

    public int getObjectId()
    {
        return cdu_object_id;
    }

    /** The stored name of the object's SessionBeanEnum. */
    public String getObjectType()
    {
        return cdu_object_type;
    }

    public int getViewId()
    {
        return cdu_view_id;
    }
}
