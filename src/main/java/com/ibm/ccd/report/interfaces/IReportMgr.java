package com.ibm.ccd.report.interfaces;

import common.error.AustinException;
import common.gendb.GenRptRpiReportInstance;

/** The reports of the context's company. */
public interface IReportMgr
{
    /** The report of the name, or null. */
    IReport getReportByName(String name) throws AustinException;

    /** The report of the id, or null. */
    IReport getReportById(int id) throws AustinException;

    IReport[] getAllReports() throws AustinException;

    void delReportById(int id) throws AustinException;

    /** A new report of the row's values, to be stored by its insert. */
    IReport buildReport(GenRptRpiReportInstance row);
}
