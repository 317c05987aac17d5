/*
 * Holds one refund's flow type link and its paid and approved flags as strings. It is
 * Serializable, so a list of them can be stored as bytes.
 */
package com.jalvimex.sa.android.data;

import java.io.Serializable;

/**
 * One refund record. Paid and approved hold "0" or "1".
 */
public class RefundData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This field is not final because setFlowTypeLink can replace it later; the tests use this to
     * swap a type number such as "1" for a name such as "Cash".
     */
    private String flowTypeLink;
    private final String paid, approved;

    public RefundData(String flowTypeLink, String paid, String approved) {
        this.flowTypeLink = flowTypeLink;
        this.paid = paid;
        this.approved = approved;
    }

    public String getFlowTypeLink() {
        return flowTypeLink;
    }

    public void setFlowTypeLink(String flowTypeLink) {
        this.flowTypeLink = flowTypeLink;
    }

    public String getPaid() {
        return paid;
    }

    public String getApproved() {
        return approved;
    }
}
