/*
 * Pairs a fetch time with a list of RefundData in one Serializable object, so a whole month can be
 * written and read back as a single blob.
 */
package com.jalvimex.sa.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The refund records of one month with the time they were fetched, as stored by DBHelper.
 */
public class RefundSerialize implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String updatedTime;
    /**
     * Writing this object needs every element to be Serializable, as RefundData is; otherwise
     * serialization fails.
     */
    private final ArrayList<RefundData> refundData;

    public RefundSerialize(String updatedTime, ArrayList<RefundData> refundData) {
        this.updatedTime = updatedTime;
        this.refundData = refundData;
    }
}
