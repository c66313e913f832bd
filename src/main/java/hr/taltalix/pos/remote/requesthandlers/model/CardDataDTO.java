package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Card data sent by the remote device (the magnetic stripe's track 2, read with Gson); after
 * parsing, track2 holds the card number.
 */
public class CardDataDTO {

	@Expose
	@SerializedName("msrTrack2")
	private String track2;

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}
}
