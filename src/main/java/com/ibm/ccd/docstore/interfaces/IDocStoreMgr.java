package com.ibm.ccd.docstore.interfaces;

import common.error.AustinException;

/** The document store of the context's company: documents by path, folders split on "/". */
public interface IDocStoreMgr
{
    /** The document at the path; throws an AustinException when there is none. */
    IDoc get(String path) throws AustinException;

    /** The document at the path; with mustExist false, null when there is none. */
    IDoc get(String path, boolean mustExist) throws AustinException;

    /** The document at the path, made (empty) when there is none; with overwrite its content is emptied. */
    IDoc create(String path, boolean overwrite) throws AustinException;

    /** Deletes the document at the path; with recursive, a folder path ("/a/") deletes all below it. */
    void delete(String path, boolean recursive) throws AustinException;

    /** The sub-folders of the folder, as full paths ending with "/". */
    String[] getDirsInDir(String dir) throws AustinException;

    /** The documents of the folder itself: per document its path, access control group id and whether it is protected from deletion ("true"/"false"). */
    String[][] getFilesInDirWithPriv(String dir) throws AustinException;

    /** The paths of all documents in the folder and its sub-folders. */
    String[] getSubTree(String dir) throws AustinException;

    /** Writes the document's content to a file. */
    void download(IDoc doc, String fileName) throws AustinException;
}
