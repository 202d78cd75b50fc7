package common.gendb;

/** A row of tsec_cmp_company: a company; cmp_is_vendor is 1 only for the vendor's own company. */
public class GenSecCmpCompany
{
    int cmp_id;
    String cmp_code;
    String cmp_name;
    int cmp_is_vendor;

    public int getCompanyId()
    {
        return cmp_id;
    }

    public String getCompanyCode()
    {
        return cmp_code;
    }

    public String getCompanyName()
    {
        return cmp_name;
    }

    public boolean isVendor()
    {
        return cmp_is_vendor == 1;
    }
}
