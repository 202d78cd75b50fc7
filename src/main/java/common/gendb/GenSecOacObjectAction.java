package common.gendb;

/** An object action: something a role may be allowed to do to the objects of one object type. */
public class GenSecOacObjectAction
{
    int oac_id;
    String oac_name;
    int oac_obt_id;

    public GenSecOacObjectAction(int id, String name, int objectTypeId)
    {
        oac_id = id;
        oac_name = name;
        oac_obt_id = objectTypeId;
    }

    public int getId()
    {
        return oac_id;
    }

    /** The name, "&lt;object type&gt;__&lt;action&gt;", e.g. Catalog__view_items or PAGE_OBJ_MY_HOME__view. */
    public String getName()
    {
        return oac_name;
    }

    public int getObjectTypeId()
    {
        return oac_obt_id;
    }
}
