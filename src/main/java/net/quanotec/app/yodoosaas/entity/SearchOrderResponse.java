/*
 * Receives a search-orders reply: Gson maps the capitalised JSON keys "ItineraryList" and "Status"
 * onto these two fields. A key missing from the reply leaves its field null.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchOrderResponse{

    @SerializedName("ItineraryList")
    private List<ItineraryEntity> itineraryList;

    @SerializedName("Status")
    private ResponseStatus status;

    public List<ItineraryEntity> getItineraryList() {
        return itineraryList;
    }

    public void setItineraryList(List<ItineraryEntity> itineraryList) {
        this.itineraryList = itineraryList;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
