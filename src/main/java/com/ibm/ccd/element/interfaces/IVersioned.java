package com.ibm.ccd.element.interfaces;

/** An object read at one version of its rows; the latest is the current one. */
public interface IVersioned
{
    int getVersionId();

    boolean isLatest();
}
