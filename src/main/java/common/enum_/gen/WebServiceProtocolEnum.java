package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;
import common.jspTools.UtilBean;
import common.web.webobjects.controls.SelectInputCtrl;

/** The protocols of web services. */
public class WebServiceProtocolEnum extends Enum
{
    public static final WebServiceProtocolEnum SOAP_HTTP_ENUM = new WebServiceProtocolEnum(0, "SOAP_HTTP", "SOAP over HTTP");

    private static final WebServiceProtocolEnum[] VALUES = {SOAP_HTTP_ENUM};

    private WebServiceProtocolEnum(int num, String db, String str)
    {
        super(num, db, str);
    }

    /** A drop-down of the protocols by their texts, named name, with the one stored under selected chosen. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected)
    {
        String[] labels = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            labels[i] = VALUES[i].toString(ctx);
        }
        return UtilBean.dropDownCtrl(ctx, name, dbNamesOf(VALUES), labels, selected, "", false);
    }
}
