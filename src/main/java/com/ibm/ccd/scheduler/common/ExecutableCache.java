package com.ibm.ccd.scheduler.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import common.context.AustinContext;
import common.enum_.Enum;
import common.enum_.gen.ExecutableEnum;

/**
 * The executables the scheduler can run: each part of the program registers at start the runner
 * of its executables (catalog delete, imports, exports, reports, ...).
 */
public class ExecutableCache
{
    private static final Map<String, JobRunner> RUNNERS = new HashMap<String, JobRunner>();

    /** Makes the runner the one for the executable's jobs (replacing an earlier one); null removes it. */
    public static synchronized void register(ExecutableEnum executable, JobRunner runner)
    {
        if (runner == null)
        {
            RUNNERS.remove(executable.db);
        }
        else
        {
            RUNNERS.put(executable.db, runner);
        }
    }

    /** The runner of the executable's jobs, or null when no part registered one. */
    public static synchronized JobRunner getRunner(ExecutableEnum executable)
    {
        return (executable == null) ? null : RUNNERS.get(executable.db);
    }

    /** What the executable does, as shown to the user. */
    public static String getDescription(ExecutableEnum executable, AustinContext ctx)
    {
        return (executable == null) ? "" : executable.toString(ctx);
    }

    /** The value of an enumeration class stored under the name, or null. */
    static Enum fromDb(Class<? extends Enum> enumClass, String db)
    {
        for (Field f : enumClass.getFields())
        {
            if (Modifier.isStatic(f.getModifiers()) && enumClass.isAssignableFrom(f.getType()))
            {
                try
                {
                    Enum value = (Enum) f.get(null);
                    if (value != null && value.db.equals(db))
                    {
                        return value;
                    }
                }
                catch (IllegalAccessException e)
                {
                    // not a readable value
                }
            }
        }
        return null;
    }
}
