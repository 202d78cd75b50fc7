package com.ibm.ccd.element.interfaces;

/** An object whose attributes follow a spec (a catalog, a lookup table, ...). */
public interface ISpecDriven
{
    ISpec getSpec();
}
