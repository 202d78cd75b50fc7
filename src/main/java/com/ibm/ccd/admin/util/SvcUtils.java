package com.ibm.ccd.admin.util;

import java.io.File;
import java.net.URL;

import common.util.Configuration;

/** Where the program's files are. */
public class SvcUtils
{
    /**
     * The path of the settings file with the name: the one in the etc folder under top_dir if it is
     * there, else the one shipped in the program's resources when that is a plain file; else the
     * path in the etc folder where it would be.
     */
    public static String findFileInEtc(String name)
    {
        File etc = new File(new File(Configuration.getValue("top_dir", "."), "etc"), name);
        if (etc.isFile())
        {
            return etc.getAbsolutePath();
        }
        URL resource = SvcUtils.class.getResource("/" + name);
        if (resource != null && "file".equals(resource.getProtocol()))
        {
            try
            {
                return new File(resource.toURI()).getAbsolutePath();
            }
            catch (Exception e)
            {
                // not a plain file
            }
        }
        return etc.getAbsolutePath();
    }
}
