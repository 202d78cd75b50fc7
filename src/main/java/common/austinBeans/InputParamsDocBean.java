package common.austinBeans;

import java.io.Serializable;

/** The values typed for a script's input parameters, kept in the session basket. */
public class InputParamsDocBean implements Serializable
{
    private String values;

    public String getValues()
    {
        return values;
    }

    public void setValues(String values)
    {
        this.values = values;
    }
}
