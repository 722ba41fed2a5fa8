/*
 * Carries the parameters of one job search: kind, seniority and specialties filters, the query q
 * and a page number, all set by the constructor.
 */
package net.fenratix.android.api;

import net.fenratix.android.utils.ProguardKeep;

@ProguardKeep
public class JobSearchRequest {
    public String kind;
    public String seniority;
    public String specialties;
    private String q;
    private int page;
    public JobSearchRequest(String kind, String seniority, String specialties, String q, int page) {
        this.kind = kind;
        this.seniority = seniority;
        this.specialties = specialties;
        this.page = page;
        this.q = q;
    }
}
