package common.gendb;

/** A row of tsec_ccy_currency: a currency a company uses, by its ISO code, with its symbol. */
public class GenSecCcyCurrency
{
    int ccy_company_id;
    String ccy_code;
    String ccy_symbol;

    GenSecCcyCurrency()
    {
    }

    public GenSecCcyCurrency(int companyId, String code, String symbol)
    {
        ccy_company_id = companyId;
        ccy_code = code;
        ccy_symbol = symbol;
    }

    public String getCode()
    {
        return ccy_code;
    }

    public String getSymbol()
    {
        return ccy_symbol;
    }
}
