package common.gendb;

/**
 * A row of tctg_dso_data_source: a place a company's feeds fetch their files from: its name, its
 * protocol (a DataSourceTypeEnum name) and the protocol's details as name=value lines (the
 * document store path, the FTP server's address, user and password, ...).
 */
public class GenCtgDsoDataSource
{
    int dso_id;
    int dso_company_id;
    String dso_name;
    String dso_protocol_id;
    String dso_details;

    protected GenCtgDsoDataSource()
    {
    }

    public GenCtgDsoDataSource(int id, int companyId, String name, String protocolId, String details)
    {
        dso_id = id;
        dso_company_id = companyId;
        dso_name = name;
        dso_protocol_id = protocolId;
        dso_details = details;
    }

    public int getId()
    {
        return dso_id;
    }

    public int getCompanyId()
    {
        return dso_company_id;
    }

    public String getName()
    {
        return dso_name;
    }

    public String getProtocolId()
    {
        return dso_protocol_id;
    }

    public String getDetails()
    {
        return dso_details;
    }
}
