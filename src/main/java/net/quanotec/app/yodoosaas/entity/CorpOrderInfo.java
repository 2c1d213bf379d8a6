/*
 * Gson fills journeyID only from the JSON key "JourneyID", because of @SerializedName.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

public class CorpOrderInfo extends BaseModel {
	@SerializedName("JourneyID")
	private String journeyID;

	public String getJourneyID() {
		return journeyID;
	}

	public void setJourneyID(String journeyID) {
		this.journeyID = journeyID;
	}
	
	
}
