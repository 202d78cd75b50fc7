package com.ibm.ccd.element.common;

import java.io.Serializable;

/**
 * A mapping of an entry onto another entry, as stored: of an item (source) onto a category
 * (destination) of a hierarchy, at the versions, of a map type (a MapTypeEnum's stored name).
 */
public class DbEntryToEntryMap implements Serializable
{
    private final int srcContainerId;
    private final int srcEntryId;
    private final int srcVersionId;
    private final int dstContainerId;
    private final int dstEntryId;
    private final int versionId;
    private final int dstVersionId;
    private final String mapType;

    public DbEntryToEntryMap(int srcContainerId, int srcEntryId, int srcVersionId, int dstContainerId, int dstEntryId,
        int versionId, int dstVersionId, String mapType)
    {
        this.srcContainerId = srcContainerId;
        this.srcEntryId = srcEntryId;
        this.srcVersionId = srcVersionId;
        this.dstContainerId = dstContainerId;
        this.dstEntryId = dstEntryId;
        this.versionId = versionId;
        this.dstVersionId = dstVersionId;
        this.mapType = mapType;
    }

    public int getSrcContainerId()
    {
        return srcContainerId;
    }

    public int getSrcEntryId()
    {
        return srcEntryId;
    }

    /** The hierarchy of the category. */
    public int getDstContainerId()
    {
        return dstContainerId;
    }

    /** The category. */
    public int getDstEntryId()
    {
        return dstEntryId;
    }

    /** The version the mapping is read at. */
    public int getVersionId()
    {
        return versionId;
    }

    public String getMapType()
    {
        return mapType;
    }
}
