/*
 * Holds one credit from a report query: the employee, the credit id and order, the credit amount
 * and tax, the tender label, the creation time, order details and card type.
 */
package com.calvotro.core.api.reporting;

import com.calvotro.core.CardType;

import java.sql.Timestamp;

public class CreditOrderIdRow {

    public String employeeId;
    public String employeeName;

    public long creditId;
    public String orderUuid;
    public long creditAmount;
    public long creditTaxAmount;

    public String creditMerchantTenderLabelKey;
    public String creditMerchantTenderLabel;

    public Timestamp createdTime;

    public String orderEmployeeUuid;
    public Long orderTypeId;

    public CardType cardType;

}
