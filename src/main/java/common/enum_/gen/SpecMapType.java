package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;
import common.jspTools.UtilBean;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * The kinds of spec maps; num says what the source and destination are (0 and 1 spec to spec, 2 spec to catalog,
 * 3 catalog to spec, 4 catalog to catalog).
 */
public class SpecMapType extends Enum
{
    public static final SpecMapType FILE_SPEC_CATALOG_SPEC_MAP_ENUM = new SpecMapType(0, "FILE_SPEC_CATALOG_SPEC_MAP", "File spec catalog spec map");
    public static final SpecMapType CATALOG_SPEC_MARKET_SPEC_MAP_ENUM = new SpecMapType(1, "CATALOG_SPEC_MARKET_SPEC_MAP", "Catalog spec market spec map");
    public static final SpecMapType FILE_SPEC_CATALOG_MAP_ENUM = new SpecMapType(2, "FILE_SPEC_CATALOG_MAP", "File spec catalog map");
    public static final SpecMapType CATALOG_MARKET_SPEC_MAP_ENUM = new SpecMapType(3, "CATALOG_MARKET_SPEC_MAP", "Catalog market spec map");
    public static final SpecMapType CATALOG_CATALOG_MAP_ENUM = new SpecMapType(4, "CATALOG_CATALOG_MAP", "Catalog catalog map");

    private static final SpecMapType[] VALUES = {FILE_SPEC_CATALOG_SPEC_MAP_ENUM, CATALOG_SPEC_MARKET_SPEC_MAP_ENUM,
        FILE_SPEC_CATALOG_MAP_ENUM, CATALOG_MARKET_SPEC_MAP_ENUM, CATALOG_CATALOG_MAP_ENUM};

    private SpecMapType(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** The value stored under the name; null for an unknown name. */
    public static SpecMapType getEnumFromDbName(String db)
    {
        return (SpecMapType) findByDb(VALUES, db);
    }

    /** A drop-down of the map types by their texts, named name. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name)
    {
        String[] labels = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            labels[i] = VALUES[i].toString(ctx);
        }
        return UtilBean.dropDownCtrl(ctx, name, dbNamesOf(VALUES), labels, VALUES[0].db, "", false);
    }
}
