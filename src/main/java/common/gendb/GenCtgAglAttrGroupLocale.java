package common.gendb;

/** A row of tctg_agl_attr_group_locale: a locale (e.g. en_US) an attribute collection is restricted to. */
public class GenCtgAglAttrGroupLocale
{
    int agl_attr_group_id;
    String agl_locale;
    int agl_version_id;
    int agl_next_version_id = GenCtgAglAttrGroupLocaleTable.CURRENT_VERSION;

    public GenCtgAglAttrGroupLocale()
    {
    }

    public GenCtgAglAttrGroupLocale(int groupId, String locale, int versionId)
    {
        agl_attr_group_id = groupId;
        agl_locale = locale;
        agl_version_id = versionId;
    }

    public String getLocale()
    {
        return agl_locale;
    }
}
