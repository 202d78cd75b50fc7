package com.ibm.ccd.element.common;

import java.io.Serializable;

import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.DbTypeEnum;

/** A value of an attribute as entered (text), with the attribute's type. */
public class AttrValue implements Serializable
{
    private final String value;
    private final BasicTypeEnum type;

    public AttrValue(String value, BasicTypeEnum type)
    {
        this.value = value;
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public BasicTypeEnum getType()
    {
        return type;
    }

    /**
     * How values of the type are kept in the database: INTEGER for integers, NUMBER for numbers and
     * number enumerations, null for the types kept as text.
     */
    public static DbTypeEnum getDbTypeFor(BasicTypeEnum type)
    {
        if (type == BasicTypeEnum.INTEGER_ENUM)
        {
            return DbTypeEnum.INTEGER_ENUM;
        }
        if (type == BasicTypeEnum.NUMBER_ENUM || type == BasicTypeEnum.NUMBER_ENUMERATION_ENUM)
        {
            return DbTypeEnum.NUMBER_ENUM;
        }
        return null;
    }

    public String toString()
    {
        return value;
    }
}
