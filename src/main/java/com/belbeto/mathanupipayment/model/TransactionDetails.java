/*
 * Holds, without setters, the five values read from one UPI app answer. Four have getters, and
 * responseCode appears only in toString.
 */
package com.belbeto.mathanupipayment.model;

/** A UPI app's answer to one payment request. */
public class TransactionDetails {
    /**
     * PaymentUiActivity maps any status word outside these three to FAILURE.
     */
    public enum Status { SUBMITTED, SUCCESS, FAILURE }

    private final String transactionId;
    private final String responseCode;
    private final String approvalRefNo;
    private final Status transactionStatus;
    private final String transactionRefId;

    /**
     * Any string may be null, for example approvalRefNo when the app's answer does not carry it.
     */
    public TransactionDetails(String transactionId, String responseCode, String approvalRefNo, Status transactionStatus, String transactionRefId) {
        this.transactionId = transactionId;
        this.responseCode = responseCode;
        this.approvalRefNo = approvalRefNo;
        this.transactionStatus = transactionStatus;
        this.transactionRefId = transactionRefId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getApprovalRefNo() {
        return approvalRefNo;
    }

    public Status getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionRefId() {
        return transactionRefId;
    }

    /**
     * String fields are quoted, so a null shows as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "TransactionDetails{transactionId='" + transactionId + "', responseCode='" + responseCode
                + "', approvalRefNo='" + approvalRefNo + "', transactionStatus=" + transactionStatus
                + ", transactionRefId='" + transactionRefId + "'}";
    }
}
