package common.util;

import java.io.Serializable;

/** An id with its name, as lists of choices hold them. */
public class IdName implements Serializable
{
    private final int id;
    private final String name;

    public IdName(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /** Equal to an IdName of the same id. */
    public boolean equals(Object o)
    {
        return (o instanceof IdName) && ((IdName) o).id == id;
    }

    public int hashCode()
    {
        return id;
    }

    public String toString()
    {
        return name;
    }
}
