package common.austinBeans;

import java.io.Serializable;

import common.enum_.gen.CatalogCatalogExportTypeEnum;

/** The type of the catalog to catalog export being made, kept in the session basket; all items until another is chosen. */
public class CatalogCatalogExportTypeBean implements Serializable
{
    private String type;

    /** The chosen type (all items where none is chosen). */
    public CatalogCatalogExportTypeEnum getExportType()
    {
        CatalogCatalogExportTypeEnum e = CatalogCatalogExportTypeEnum.getEnumFromDbName(type);
        return (e == null) ? CatalogCatalogExportTypeEnum.ITEM_ALL_ENUM : e;
    }

    /** True once a type was chosen. */
    public boolean isChosen()
    {
        return type != null;
    }

    public void setExportType(CatalogCatalogExportTypeEnum exportType)
    {
        this.type = (exportType == null) ? null : exportType.db;
    }
}
