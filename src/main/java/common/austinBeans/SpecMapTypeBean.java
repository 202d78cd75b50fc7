package common.austinBeans;

import java.io.Serializable;

import common.context.AustinContext;
import common.enum_.gen.SpecMapType;

/**
 * The type (SpecMapType's stored name) of the spec map being made or edited, kept in the session
 * basket with the beans of its source and destination specs and catalogs: choosing another type
 * forgets the source and destination chosen for the last one.
 */
public class SpecMapTypeBean implements Serializable
{
    private String name;
    private transient SpecBean srcSpec;
    private transient SpecBean dstSpec;

    public String getName()
    {
        return name;
    }

    /** Takes the type of the name (null for a name that is no map type); another type than before empties the source and destination. */
    public void setName(AustinContext ctx, String name)
    {
        String type = (SpecMapType.getEnumFromDbName(name) == null) ? null : name;
        if (type == null || !type.equals(this.name))
        {
            if (srcSpec != null)
            {
                srcSpec.setBean(null);
            }
            if (dstSpec != null)
            {
                dstSpec.setBean(null);
            }
        }
        this.name = type;
    }

    /** The beans of the source and destination specs the map's steps choose. */
    public void setSpecs(SpecBean srcSpec, SpecBean dstSpec)
    {
        this.srcSpec = srcSpec;
        this.dstSpec = dstSpec;
    }
}
