/*
 * Copies a guest's room, reservation, profile, name, title, VIP mark, credit limit, no-post mark
 * and hotel id out of an Opera post list item. The copy happens once, at construction, into final
 * fields that Gson writes out because each is marked @Expose.
 */
package hr.taltalix.pos.remote.requesthandlers.model;

import com.google.gson.annotations.Expose;

import hr.taltalix.pos.pms.opera.OperaPMSPostListItem;

/**
 * A hotel guest found in Opera, as sent to the remote device for charging a bill to the room.
 */
public class OperaGuest {

	@Expose
	private final String roomNumber;
	@Expose
	private final Integer reservationId;
	@Expose
	private final Integer profileId;
	@Expose
	private final String firstName;
	@Expose
	private final String lastName;
	@Expose
	private final String title;
	@Expose
	private final String vip;
	@Expose
	private final Double creditLimit;
	@Expose
	private final String noPost;
	@Expose
	private final String hotelId;

	/**
	 * The item must not be null, since every field is read from it. Because the copied values are
	 * immutable types, later changes to the item do not reach this object.
	 */
	public OperaGuest(OperaPMSPostListItem item) {
		this.roomNumber = item.getRoomNumber();
		this.reservationId = item.getReservationId();
		this.profileId = item.getProfileId();
		this.firstName = item.getFirstName();
		this.lastName = item.getLastName();
		this.title = item.getTitle();
		this.vip = item.getVip();
		this.creditLimit = item.getCreditLimit();
		this.noPost = item.getNoPost();
		this.hotelId = item.getHotelId();
	}

	/**
	 * Only four fields have getters; the rest reach the device only through serialization.
	 */
	public String getRoomNumber() {
		return roomNumber;
	}

	public Integer getReservationId() {
		return reservationId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
