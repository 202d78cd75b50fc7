package common.gendb;

/**
 * A row of tsec_lcl_localization: a locale a company uses, and whether item data is kept in it,
 * the user interface is offered in it, and access to it is restricted by role.
 */
public class GenSecLclLocalization
{
    int lcl_company_id;
    String lcl_locale;
    int lcl_item;
    int lcl_ui;
    int lcl_restrict;

    GenSecLclLocalization()
    {
    }

    public GenSecLclLocalization(int companyId, String locale, boolean item, boolean ui, boolean restrict)
    {
        lcl_company_id = companyId;
        lcl_locale = locale;
        lcl_item = item ? 1 : 0;
        lcl_ui = ui ? 1 : 0;
        lcl_restrict = restrict ? 1 : 0;
    }

    public String getLocale()
    {
        return lcl_locale;
    }

    public boolean isItem()
    {
        return lcl_item == 1;
    }

    public boolean isUI()
    {
        return lcl_ui == 1;
    }

    public boolean isRestrict()
    {
        return lcl_restrict == 1;
    }
}
