package com.ibm.ccd.element.interfaces;

/** An object that a cache (ICache) keeps. */
public interface ICacheable
{
}
