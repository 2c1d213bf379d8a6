/*
 * Maps one JSON sequence entry through Gson: "Sequence" fills the int, which stays 0 if absent,
 * and "TicketInfo" fills the ticket list, which stays null if absent.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SequenceInfoEntity {

    @SerializedName("Sequence")
    private int sequence;

    @SerializedName("TicketInfo")
    private List<TicketInfoEntity> ticketInfo;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<TicketInfoEntity> getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(List<TicketInfoEntity> ticketInfo) {
        this.ticketInfo = ticketInfo;
    }
}
