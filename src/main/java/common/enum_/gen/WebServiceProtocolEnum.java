package common.enum_.gen;

import common.enum_.Enum;

/** The protocols of web services. */
public class WebServiceProtocolEnum extends Enum
{
    public static final WebServiceProtocolEnum SOAP_HTTP_ENUM = new WebServiceProtocolEnum(0, "SOAP_HTTP", "SOAP over HTTP");

    private static final WebServiceProtocolEnum[] VALUES = {SOAP_HTTP_ENUM};

    private WebServiceProtocolEnum(int num, String db, String str)
    {
        super(num, db, str);
    }
}
