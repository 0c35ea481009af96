/*
 * Contract for a report: collect findings, give a penalty, report a result level and act on
 * findings.
 */
package com.jallaren.antivirus.securityreport;

public interface SecurityReportIntface {
    void collectItems();
    int getPenalty();
    Report_result_level getLevel();
    void execute();

    public enum Report_result_level {
        SECURITY, OPTIMIZED, OPTIMIZATION, DANGER
    }
}
