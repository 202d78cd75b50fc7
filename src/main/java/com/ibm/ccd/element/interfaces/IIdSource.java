package com.ibm.ccd.element.interfaces;

/** A source of object ids. */
public interface IIdSource
{
}
