/*
 * Holds one refund row from a report query: the refund and payment ids, the order, the refunded
 * amount split into tip, tax and service charge, the tender label, the employee, order details and
 * the creation time.
 */
package com.calvotro.core.api.reporting;

import java.sql.Timestamp;

public class RefundOrderIdRow {

    public long refundId;
    public long paymentId;
    public String orderUUID;
    public long refundAmount;
    public long refundTipAmount;
    public long refundTaxAmount;
    public long refundServiceChargeAmount;
    public String refundMerchantTenderLabel;
    public String refundMerchantTenderLabelKey;

    public String employeeName;
    public String employeeId;
    public String orderEmployeeUuid;
    public Long orderTypeId;
    public Timestamp createdTime;
}
