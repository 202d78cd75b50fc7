package com.ibm.ccd.report.interfaces;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;

import common.error.AustinException;

/**
 * A report of a company: a report script (its type) run with the input parameters document of the
 * report's name, as a scheduler job; each run puts its output into the document store.
 */
public interface IReport
{
    int getId();

    String getName();

    /** The name of the report script. */
    String getType();

    /** The scheduler job that runs the report, -1 before its first run. */
    int getJobId();

    /** The path of the report's input parameters document. */
    String getParamsPath();

    /** The id of the report script's input spec, -1 for none. */
    int getSpecId();

    int getDestinationId();

    String getDestinationName();

    /** Stores the new report. */
    void insert() throws AustinException;

    /** Has the scheduler run the report now; refused where its input parameters are not set. */
    void scheduleNow() throws AustinException;

    /** Runs the report's script (reporting on the run where one is given, and delivering its output then); returns the output documents. */
    IDoc[] generate(RunningInfoPlus run) throws AustinException;
}
