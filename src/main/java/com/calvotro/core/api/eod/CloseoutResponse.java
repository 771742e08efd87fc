package com.calvotro.core.api.eod;

import java.util.List;

public class CloseoutResponse {
    public boolean successfully; //true if successful false otherwise.
    public List<ClearingElement> clearingElements; // clearing payment types make up a series of elements with
                             // payment type name, value and payment count
    public String batchTimestamp; //batch time stamp
    public String receiptNumberFrom; //the closed out initial transaction in a closeout series. This will be
                            // a series starting number of a series of transactions closed out.
    public String receiptNumberTo; //the last transaction in a closeout series.
    public String traceNbr; //trace number of the closeout request

    public CloseoutResponse() {
    }

    public CloseoutResponse(boolean successfully, List<ClearingElement> clearingElements, String batchTimestamp, String receiptNumberFrom, String receiptNumberTo, String traceNbr) {
        this.successfully = successfully;
        this.clearingElements = clearingElements;
        this.batchTimestamp = batchTimestamp;
        this.receiptNumberFrom = receiptNumberFrom;
        this.receiptNumberTo = receiptNumberTo;
        this.traceNbr = traceNbr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CloseoutResponse that = (CloseoutResponse) o;

        if (successfully != that.successfully) return false;
        // List.equals is order-sensitive, so the same clearing elements in a different order make
        // two responses unequal.
        if (clearingElements != null ? !clearingElements.equals(that.clearingElements) : that.clearingElements != null)
            return false;
        if (batchTimestamp != null ? !batchTimestamp.equals(that.batchTimestamp) : that.batchTimestamp != null)
            return false;
        if (receiptNumberFrom != null ? !receiptNumberFrom.equals(that.receiptNumberFrom) : that.receiptNumberFrom != null)
            return false;
        if (receiptNumberTo != null ? !receiptNumberTo.equals(that.receiptNumberTo) : that.receiptNumberTo != null)
            return false;
        return traceNbr != null ? traceNbr.equals(that.traceNbr) : that.traceNbr == null;

    }

    @Override
    public int hashCode() {
        // hashCode uses the same six fields as equals, so the two must change together.
        int result = (successfully ? 1 : 0);
        result = 31 * result + (clearingElements != null ? clearingElements.hashCode() : 0);
        result = 31 * result + (batchTimestamp != null ? batchTimestamp.hashCode() : 0);
        result = 31 * result + (receiptNumberFrom != null ? receiptNumberFrom.hashCode() : 0);
        result = 31 * result + (receiptNumberTo != null ? receiptNumberTo.hashCode() : 0);
        result = 31 * result + (traceNbr != null ? traceNbr.hashCode() : 0);
        return result;
    }
}
