/*
 * Groups the parts of one train order: basic info, corporate order info, and lists of passengers,
 * train legs and payments. It computes nothing and links no list to another, so a passenger and a
 * leg are tied together only by how callers read them.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 携程火车票订单详情：基本信息、出行人、车次与支付。
 */
public class TrainOrderInfoEntity {
    private TrainBasicInfo basicInfo;
    private CorpOrderInfo corpOrderInfo;
    /**
     * Each list is null when absent and is returned as the stored reference, and nothing here
     * makes the list sizes agree.
     */
    private List<PassengerInfo> passengerInfoList;
    private List<TicketInfo> ticketInfoList;
    private List<PaymentInfo> paymentInfoList;

    public TrainBasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(TrainBasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public CorpOrderInfo getCorpOrderInfo() {
        return corpOrderInfo;
    }

    public void setCorpOrderInfo(CorpOrderInfo corpOrderInfo) {
        this.corpOrderInfo = corpOrderInfo;
    }

    public List<PassengerInfo> getPassengerInfoList() {
        return passengerInfoList;
    }

    public void setPassengerInfoList(List<PassengerInfo> passengerInfoList) {
        this.passengerInfoList = passengerInfoList;
    }

    public List<TicketInfo> getTicketInfoList() {
        return ticketInfoList;
    }

    public void setTicketInfoList(List<TicketInfo> ticketInfoList) {
        this.ticketInfoList = ticketInfoList;
    }

    public List<PaymentInfo> getPaymentInfoList() {
        return paymentInfoList;
    }

    public void setPaymentInfoList(List<PaymentInfo> paymentInfoList) {
        this.paymentInfoList = paymentInfoList;
    }
}
