package com.ibm.ccd.connectivity.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.LocModeEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.gendb.GenDisDstDistribution;
import common.gendb.GenDisDstDistributionTable;
import common.interpreter.engine.Script;
import common.util.EmailNotification;
import common.util.StringUtils;

/**
 * A distribution: where a company delivers generated files (exports, reports), by name, with its
 * type (LocModeEnum) and the settings its type uses: an FTP server (user, password, host, folder),
 * an e-mail address, a URL that the file is posted to (with its content type), a script that is
 * given the file, or a staging area (a folder of the document store). Kept in the session basket
 * for the pages that choose or edit one (id -1 while none is chosen).
 */
public class Distribution implements Serializable
{
    private int id = -1;
    private int companyId;
    private String name;
    private String type = LocModeEnum.FTP_ENUM.db;
    private String path;
    private String userid;
    private String password;
    private String hostname;
    private String email;

    public Distribution()
    {
    }

    private Distribution(GenDisDstDistribution row)
    {
        id = row.getId();
        companyId = row.getCompanyId();
        name = row.getName();
        type = row.getType();
        path = row.getPath();
        userid = row.getUserid();
        password = row.getPassword();
        hostname = row.getHostname();
        email = row.getEmail();
    }

    /** A new distribution of the company, not yet stored. */
    public Distribution(int companyId, String name, LocModeEnum type, String path)
    {
        this.companyId = companyId;
        this.name = name;
        this.type = type.db;
        this.path = path;
    }

    /** The distribution of the context's company by id, or null. */
    public static Distribution getById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenDisDstDistribution row = GenDisDstDistributionTable.getById(ctx, id);
            return (row == null || row.getCompanyId() != ctx.getCompanyId()) ? null : new Distribution(row);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distribution " + id, e);
        }
    }

    /** The distributions of the company by name. */
    public static Distribution[] getByCompany(AustinContext ctx, int companyId) throws AustinException
    {
        try
        {
            GenDisDstDistribution[] rows = GenDisDstDistributionTable.getByCompany(ctx, companyId);
            Distribution[] list = new Distribution[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                list[i] = new Distribution(rows[i]);
            }
            return list;
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the distributions", e);
        }
    }

    /** Deletes the context's company's distribution of the id (and takes it out of the groups). */
    public static void deleteById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenDisDstDistributionTable.delete(ctx, ctx.getCompanyId(), id);
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot delete the distribution " + id, e);
        }
    }

    /** Takes the values of the other distribution; null empties this one. */
    public void set(Distribution other)
    {
        if (other == null)
        {
            invalidate();
            return;
        }
        id = other.id;
        companyId = other.companyId;
        name = other.name;
        type = other.type;
        path = other.path;
        userid = other.userid;
        password = other.password;
        hostname = other.hostname;
        email = other.email;
    }

    /** Forgets the distribution, for a new one (of the first type). */
    public void invalidate()
    {
        id = -1;
        name = null;
        type = LocModeEnum.FTP_ENUM.db;
        path = null;
        userid = null;
        password = null;
        hostname = null;
        email = null;
    }

    /**
     * Stores the distribution for its company: a new one (id -1) is inserted and takes its id.
     * It needs a name that no other distribution of the company has.
     */
    public void commitToDb(AustinContext ctx) throws AustinException
    {
        String trimmed = StringUtils.checkString(name, "").trim();
        if (trimmed.length() == 0)
        {
            throw new AustinException("A distribution needs a name");
        }
        try
        {
            GenDisDstDistribution same = GenDisDstDistributionTable.getByName(ctx, companyId, trimmed);
            if (same != null && same.getId() != id)
            {
                throw new AustinException("There is a distribution " + trimmed + " already");
            }
            name = trimmed;
            GenDisDstDistribution row = new GenDisDstDistribution(id, companyId, name, type, path, userid, password, hostname, email);
            if (id == -1)
            {
                id = GenDisDstDistributionTable.insert(ctx, row);
            }
            else
            {
                GenDisDstDistributionTable.updateAll(ctx, row);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot store the distribution " + trimmed, e);
        }
    }

    /**
     * Delivers the document, as a file of the name, to where the distribution says: uploads it to
     * the FTP server's folder, mails it (its content as the mail's text) to the address, posts it
     * to the URL, runs the script with it (in, file_name, doc), or copies it into the staging area.
     */
    public void distribute(AustinContext ctx, IDoc doc, String fileName) throws AustinException
    {
        LocModeEnum mode = LocModeEnum.getEnumFromDbName(type);
        String content = doc.getContent();
        try
        {
            if (mode == LocModeEnum.FTP_ENUM || mode == LocModeEnum.INCOMING_FTP_ENUM)
            {
                String folder = StringUtils.checkString(path, "");
                folder = folder.startsWith("/") ? folder : "/" + folder;
                folder = folder.endsWith("/") ? folder : folder + "/";
                String auth = StringUtils.isEmpty(userid) ? "" : URLEncoder.encode(userid, "UTF-8")
                    + (StringUtils.isEmpty(password) ? "" : ":" + URLEncoder.encode(password, "UTF-8")) + "@";
                URLConnection conn = new URL("ftp://" + auth + hostname + folder + fileName + ";type=i").openConnection();
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            else if (mode == LocModeEnum.EMAIL_ENUM)
            {
                if (!EmailNotification.sendNotification(ctx, content, email, fileName))
                {
                    throw new AustinException("The file " + fileName + " could not be mailed to " + email);
                }
            }
            else if (mode == LocModeEnum.HTTP_POST_ENUM)
            {
                HttpURLConnection conn = (HttpURLConnection) new URL(hostname).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", StringUtils.isEmpty(userid) ? "text/plain; charset=UTF-8" : userid);
                try (OutputStream out = conn.getOutputStream())
                {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                conn.disconnect();
                if (status >= 400)
                {
                    throw new AustinException("Posting " + fileName + " to " + hostname + " answered " + status);
                }
            }
            else if (mode == LocModeEnum.SCRIPT_ENUM)
            {
                IDoc scriptDoc = ctx.getDocStoreMgr().get(path);
                Script script = Script.getScript(ctx, scriptDoc.getContentReader(),
                    "true".equals(scriptDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.db)));
                Map vars = new HashMap();
                StringWriter sw = new StringWriter();
                vars.put(ScriptContextEnum.IN_ENUM.db, new BufferedReader(new StringReader(content)));
                vars.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(sw, true));
                vars.put("file_name", fileName);
                vars.put("doc", doc);
                script.run(ctx, path, vars);
            }
            else if (mode == LocModeEnum.STAGING_AREA_ENUM)
            {
                String folder = StringUtils.checkString(path, "/");
                ctx.getDocStoreMgr().create(folder + (folder.endsWith("/") ? "" : "/") + fileName, true).setContent(content);
            }
            else
            {
                throw new AustinException("The distribution " + name + " has no type to deliver by");
            }
        }
        catch (IOException e)
        {
            throw new AustinException("The file " + fileName + " could not be delivered to " + name + ": " + e.getMessage(), e);
        }
    }

    public int getDistributionId()
    {
        return id;
    }

    public String getDistributionName()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDistributionType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setCompanyId(int companyId)
    {
        this.companyId = companyId;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
