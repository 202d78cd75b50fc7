package common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import common.context.AustinContext;
import common.error.AustinException;

/**
 * Files of the companies under the supplier base folder (the setting supplier_base_dir, under the
 * program's folder): each company has its own folder, named by its id.
 */
public class FileUtils
{
    /** The marker in a file name pattern that getUniqueFileName replaces by a number. */
    public static final String NUMBER_MARKER = "${n}";

    /** The supplier base folder, ending with "/". */
    public static String getSupplierBaseDir()
    {
        return withSlash(Const.TOP + Configuration.getValue("supplier_base_dir", "suppliers/"));
    }

    /** The company's folder under the supplier base, with the sub-folder, ending with "/"; made where it is missing. */
    public static String getDirOffSupplierBase(AustinContext ctx, int companyId, String subDir)
    {
        String dir = withSlash(getSupplierBaseDir() + companyId + "/" + trimSlash(subDir));
        new File(dir).mkdirs();
        return dir;
    }

    /** The web path of the same folder, ending with "/". */
    public static String getWebDirOffSupplierBase(AustinContext ctx, int companyId, String subDir)
    {
        String base = Configuration.getValue("supplier_base_dir", "suppliers/");
        base = base.startsWith("/") ? base : "/" + base;
        return withSlash(withSlash(base) + companyId + "/" + trimSlash(subDir));
    }

    /**
     * A file name of the pattern, with its "${n}" replaced by the lowest number from 1 such that the
     * folder has no file of that name. The name alone is returned.
     */
    public static String getUniqueFileName(AustinContext ctx, String dir, String pattern)
    {
        new File(dir).mkdirs();
        for (int n = 1;; n++)
        {
            String name = pattern.replace(NUMBER_MARKER, Integer.toString(n));
            if (!new File(dir, name).exists() || pattern.indexOf(NUMBER_MARKER) < 0)
            {
                return name;
            }
        }
    }

    /** The path of the pattern (a folder and a file name), with "${n}" replaced as getUniqueFileName does. */
    public static String getUniqueFileName(AustinContext ctx, String pathPattern)
    {
        File f = new File(pathPattern);
        String dir = (f.getParent() == null) ? "." : f.getParent();
        return new File(dir, getUniqueFileName(ctx, dir, f.getName())).getPath();
    }

    /** Saves what the URL answers into the file; returns the number of bytes. */
    public static long downloadFile(URL url, String fileName) throws IOException
    {
        try (InputStream in = url.openStream())
        {
            return Files.copy(in, new File(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Moves the file, over a file of the new name; returns its size. */
    public static long moveFile(String from, String to) throws AustinException
    {
        try
        {
            File target = new File(to);
            if (target.getParentFile() != null)
            {
                target.getParentFile().mkdirs();
            }
            Files.move(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target.length();
        }
        catch (IOException e)
        {
            throw new AustinException(e);
        }
    }

    /** The sub-folder without a leading "/" ("" for null). */
    private static String trimSlash(String subDir)
    {
        String s = (subDir == null) ? "" : subDir;
        while (s.startsWith("/"))
        {
            s = s.substring(1);
        }
        return s;
    }

    private static String withSlash(String dir)
    {
        return (dir.endsWith("/") || dir.endsWith(File.separator)) ? dir : dir + "/";
    }
}
