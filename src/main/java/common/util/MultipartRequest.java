package common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

import org.eclipse.jetty.http.MultiPartFormInputStream;

import common.context.AustinContext;

/**
 * A posted "multipart/form-data" form: its fields are the request's parameters (beside those of
 * the query string), and each uploaded file is saved into the given folder (relative to the
 * program's folder where it is not absolute). A file is saved under its own name (without any
 * folder the browser sent); with uniqueNames, under "&lt;n&gt;_&lt;its name&gt;" with the lowest
 * number n that no file of the folder has, so that uploads do not overwrite each other.
 */
public class MultipartRequest extends HttpServletRequestWrapper
{
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private final Map<String, String[]> files = new LinkedHashMap<String, String[]>(); // field: { saved name, display name, content type }
    private final File dir;

    public MultipartRequest(HttpServletRequest request, AustinContext ctx, String dir) throws IOException
    {
        this(request, ctx, dir, false);
    }

    public MultipartRequest(HttpServletRequest request, AustinContext ctx, String dir, boolean uniqueNames) throws IOException
    {
        super(request);
        File folder = new File((dir == null) ? "." : dir);
        this.dir = folder.isAbsolute() ? folder : new File(Const.TOP, folder.getPath());
        this.dir.mkdirs();
        MultiPartFormInputStream in = new MultiPartFormInputStream(request.getInputStream(), request.getContentType(),
            new MultipartConfigElement(this.dir.getPath()), this.dir);
        try
        {
            for (Part part : in.getParts())
            {
                String submitted = part.getSubmittedFileName();
                if (submitted == null)
                {
                    List<String> values = fields.get(part.getName());
                    if (values == null)
                    {
                        values = new ArrayList<String>();
                        fields.put(part.getName(), values);
                    }
                    values.add(read(part));
                    continue;
                }
                String display = submitted.substring(Math.max(submitted.lastIndexOf('/'), submitted.lastIndexOf('\\')) + 1);
                if (display.length() == 0)
                {
                    files.put(part.getName(), new String[] { null, null, part.getContentType() });
                    continue;
                }
                String saved = uniqueNames ? FileUtils.getUniqueFileName(ctx, this.dir.getPath(), FileUtils.NUMBER_MARKER + "_" + display)
                    : display;
                try (InputStream data = part.getInputStream())
                {
                    Files.copy(data, new File(this.dir, saved).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                files.put(part.getName(), new String[] { saved, display, part.getContentType() });
            }
        }
        finally
        {
            in.deleteParts();
        }
    }

    private static String read(Part part) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream data = part.getInputStream())
        {
            data.transferTo(bytes);
        }
        return bytes.toString(Const.CHARSET_VALUE);
    }

    public String getParameter(String name)
    {
        List<String> values = fields.get(name);
        return (values != null) ? values.get(0) : super.getParameter(name);
    }

    public String[] getParameterValues(String name)
    {
        List<String> values = fields.get(name);
        return (values != null) ? values.toArray(new String[values.size()]) : super.getParameterValues(name);
    }

    public Enumeration<String> getParameterNames()
    {
        List<String> names = new ArrayList<String>(fields.keySet());
        for (Enumeration<String> e = super.getParameterNames(); e.hasMoreElements();)
        {
            String name = e.nextElement();
            if (!names.contains(name))
            {
                names.add(name);
            }
        }
        return Collections.enumeration(names);
    }

    public Map<String, String[]> getParameterMap()
    {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
        for (String name : fields.keySet())
        {
            map.put(name, getParameterValues(name));
        }
        return map;
    }

    /** The names of the form's file fields. */
    public Enumeration getFileNames()
    {
        return Collections.enumeration(files.keySet());
    }

    /** The name the field's file was saved under in the folder, or null where none was sent. */
    public String getFilesystemName(String field)
    {
        String[] f = files.get(field);
        return (f == null) ? null : f[0];
    }

    /** The name of the field's file as the browser sent it (without folders), or null. */
    public String getDisplayFileName(String field)
    {
        String[] f = files.get(field);
        return (f == null) ? null : f[1];
    }

    /** The content type of the field's file, or null. */
    public String getContentType(String field)
    {
        String[] f = files.get(field);
        return (f == null) ? null : f[2];
    }

    /** The saved file of the field, or null where none was sent. */
    public File getFile(String field)
    {
        String name = getFilesystemName(field);
        return (name == null) ? null : new File(dir, name);
    }
}
