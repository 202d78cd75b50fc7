package com.ibm.ccd.content.impexp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.ibm.ccd.scheduler.common.ExecutableCache;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.JobRunner;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;

import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.error.AustinException;
import common.locale.ResourceList;

/**
 * The scheduler's runner of the environment import that fendefen/fetch_execute schedules (parameter
 * doc_store_path, the uploaded zip in the document store): each entry of the zip goes into the
 * company's document store at its path, and each spec XML entry (an .xml entry of a spec element)
 * is also imported as a spec the way cynetra/import_spec imports one. A file that is not a zip is
 * refused.
 */
public class CompanyEnvImport
{
    /** Registers the runner with the scheduler. */
    public static void registerRunner()
    {
        ExecutableCache.register(ExecutableEnum.IMPORTCOMPANYENV_ENUM, new JobRunner()
        {
            public String run(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception
            {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ctx.getDocStoreMgr().get(job.getParam("doc_store_path")).getContent(zip);
                int entries = 0;
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())))
                {
                    for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                    {
                        if (!e.isDirectory())
                        {
                            importEntry(ctx, e.getName(), in.readAllBytes(), run);
                            entries++;
                        }
                    }
                }
                catch (IOException e)
                {
                    entries = -1;
                }
                if (entries <= 0)
                {
                    throw new AustinException(ctx.getMessage(ResourceList.IMPEXP_ERROR_ZIP_FILE).toString());
                }
                return "Imported " + entries + " files";
            }
        });
    }

    private static void importEntry(AustinContext ctx, String name, byte[] content, RunningInfoPlus run)
        throws AustinException, IOException
    {
        String path = name.startsWith("/") ? name : "/" + name;
        ctx.getDocStoreMgr().create(path, true).setContent(new ByteArrayInputStream(content));
        run.log("Document " + path);
        if (path.toLowerCase().endsWith(".xml") && new String(content, StandardCharsets.UTF_8).contains("<spec"))
        {
            File file = File.createTempFile("envspec", ".xml");
            try
            {
                Files.write(file.toPath(), content);
                run.log("Spec " + XMLDBBridgeFactory.getBridge(ctx, file.getPath()).toDB().getName());
            }
            finally
            {
                file.delete();
            }
        }
    }
}
