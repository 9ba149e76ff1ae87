/*
 * Holds the JSON reply to Api.saveBPM, with fields filled by matching names, so snake_case names
 * such as id_record and share_url must match the server's keys exactly. Boolean status and Integer
 * id_record stay null when their key is absent, while the int fields default to 0, so a missing
 * key cannot be told apart from a real zero. The accessors only read and write the fields.
 */
package com.orange.heartbeats.restResponses;

public class SendBPMResponse {

    private Boolean status;
    private Integer id_record;
    private String share_url;
    /**
     * This is null, not empty, when the reply carries no errCodes key.
     */
    private String[] errCodes;
    private String message;
    private int record_no;

    /**
     * There are four int flags for sender and receiver, and nothing here limits them to 0 or 1.
     */
    private int sender_has_mb;
    private int sender_has_voucher;
    private int receiver_has_mb;
    private int receiver_has_voucher;

    public int getRecord_no() {
        return record_no;
    }

    public void setRecord_no(int record_no) {
        this.record_no = record_no;
    }

    public int getSender_has_mb() {
        return sender_has_mb;
    }

    public void setSender_has_mb(int sender_has_mb) {
        this.sender_has_mb = sender_has_mb;
    }

    public int getSender_has_voucher() {
        return sender_has_voucher;
    }

    public void setSender_has_voucher(int sender_has_voucher) {
        this.sender_has_voucher = sender_has_voucher;
    }

    public int getReceiver_has_mb() {
        return receiver_has_mb;
    }

    public void setReceiver_has_mb(int receiver_has_mb) {
        this.receiver_has_mb = receiver_has_mb;
    }

    public int getReceiver_has_voucher() {
        return receiver_has_voucher;
    }

    public void setReceiver_has_voucher(int receiver_has_voucher) {
        this.receiver_has_voucher = receiver_has_voucher;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String[] getErrCodes() {
        return errCodes;
    }

    public void setErrCodes(String[] errCodes) {
        this.errCodes = errCodes;
    }

    public Integer getId_record() {
        return id_record;
    }

    public void setId_record(Integer id_record) {
        this.id_record = id_record;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
