package common.austinBeans;

import java.io.Serializable;

import common.enum_.gen.SyndicationTypeEnum;

/** The type of an export chosen on the export page, kept in the session basket (items of the version until chosen). */
public class SyndicationTypeBean implements Serializable
{
    private String type = SyndicationTypeEnum.ITEMS_ENUM.db;
    private boolean chosen;

    public SyndicationTypeEnum getSyndicationType()
    {
        return SyndicationTypeEnum.getEnumFromDbName(type);
    }

    public void setSyndicationType(SyndicationTypeEnum syndicationType)
    {
        type = syndicationType.db;
        chosen = true;
    }

    /** Whether a type was chosen. */
    public boolean isChosen()
    {
        return chosen;
    }
}
