/*
 * Holds one payment row from a report query: amounts, result, tender, employee, order, card type,
 * device and offline flag. Its toString lists every field for logging.
 */
package com.calvotro.core.api.reporting;

import com.calvotro.core.CardType;

import java.sql.Timestamp;

public class PaymentOrderIdRow {

    /**
     * These are the two values paymentResult is compared against.
     */
    public static final String SUCCESS_RESULT = "success";
    public static final String FAIL_RESULT = "fail";

    public long paymentId;
    public String orderUuid;
    public long paymentAmount;
    public long paymentTaxAmount, paymentTipAmount;
    public String paymentResult;

    public long paymentServiceChargeAmount;
    /**
     * Unlike the primitive amounts above, cashbackAmount is boxed, so it can be null when no
     * cashback value was set.
     */
    public Long cashbackAmount;

    public Long paymentMerchantTenderId;
    public String paymentMerchantTenderLabel;
    public String paymentMerchantTenderLabelKey;

    public String employeeName;
    public String employeeId;

    public Timestamp createdTime;

    public String orderEmployeeUuid;
    public Long orderTypeId;

    public CardType cardType;

    public String deviceSerial;
    public String deviceName;

    public Boolean paymentOffline;

    /**
     * Any null reference field is appended as the text "null" by StringBuilder. orderTypeId and
     * paymentOffline are wrapped in quotes even though they are not strings.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PaymentOrderIdRow{");
        sb.append("paymentId=").append(paymentId);
        sb.append(", orderUuid='").append(orderUuid).append('\'');
        sb.append(", paymentAmount=").append(paymentAmount);
        sb.append(", paymentTaxAmount=").append(paymentTaxAmount);
        sb.append(", paymentTipAmount=").append(paymentTipAmount);
        sb.append(", paymentResult='").append(paymentResult).append('\'');
        sb.append(", paymentServiceChargeAmount=").append(paymentServiceChargeAmount);
        sb.append(", cashbackAmount=").append(cashbackAmount);
        sb.append(", paymentMerchantTenderId=").append(paymentMerchantTenderId);
        sb.append(", paymentMerchantTenderLabel='").append(paymentMerchantTenderLabel).append('\'');
        sb.append(", paymentMerchantTenderLabelKey='").append(paymentMerchantTenderLabelKey).append('\'');
        sb.append(", employeeName='").append(employeeName).append('\'');
        sb.append(", employeeId='").append(employeeId).append('\'');
        sb.append(", orderEmployeeUuid='").append(orderEmployeeUuid).append('\'');
        sb.append(", orderTypeId='").append(orderTypeId).append('\'');
        sb.append(", cardType=").append(cardType);
        sb.append(", deviceSerial='").append(deviceSerial).append('\'');
        sb.append(", deviceName='").append(deviceName).append('\'');
        sb.append(", paymentOffline='").append(paymentOffline).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
