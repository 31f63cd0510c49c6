/*
 * User record whose package-private fields are filled by code in tv.tok.user and read through
 * public getters. Display names fall back to the username, email is taken from the username when
 * it matches an address pattern, and capabilities come from an optional list. equals and hashCode
 * use only jidWithoutResource, so records that differ only in resource count as equal.
 */
package tv.tok.user;

import android.util.Patterns;

import java.util.Date;
import java.util.List;

public class User {

	public enum Capability {
		CHAT, CHAT_PTT, CHAT_SOUNDS, CHAT_PICTURES, TALK, TALK_WEBRTC, TALK_S2V, PERMANENT
	}

	public enum FriendStatus {
		NONE, BOTH, TO, FROM, BLOCKED
	}

	int userId;

	String username;
	String escapedUsername;
	String jidWithResource;
	String jidWithoutResource;

	Date profileTimestamp;
	String firstName;
	String lastName;
	String nickName;
	String displayNameShort;
	String displayNameLong;
	String pictureUrl;
	String picturePath;

	FriendStatus friendStatus;
	boolean friendOnline;
	boolean bot;
	List<Capability> capabilities;

	/**
	 * Package-private, so only classes in tv.tok.user can create instances.
	 */
	User() {
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getEscapedUsername() {
		return escapedUsername;
	}

	public String getJidWithResource() {
		return jidWithResource;
	}

	public String getJidWithoutResource() {
		return jidWithoutResource;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getDisplayNameShort() {
		// When there is no short display name the username is returned, which may also be null;
		// getDisplayNameLong works the same way.
		return displayNameShort != null ? displayNameShort : username;
	}

	public String getDisplayNameLong() {
		return displayNameLong != null ? displayNameLong : username;
	}

	/**
	 * Email accounts use the address as username; other accounts have no address.
	 */
	public String getEmail() {
		return username != null && Patterns.EMAIL_ADDRESS.matcher(username).matches() ? username : null;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public FriendStatus getFriendStatus() {
		return friendStatus;
	}

	public boolean getFriendOnline() {
		return friendOnline;
	}

	public boolean getBot() {
		return bot;
	}

	public boolean hasCapability(final Capability capability) {
		// A null capabilities list counts as having no capabilities.
		return capabilities != null && capabilities.contains(capability);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final User user = (User) o;

		// Only jidWithoutResource is compared; every other field is ignored.
		return jidWithoutResource.equals(user.jidWithoutResource);

	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal users give equal hash codes.
		return jidWithoutResource.hashCode();
	}

	@Override
	public String toString() {
		return "User{" +
				"id=" + userId +
				", username='" + username + '\'' +
				", escapedUsername='" + escapedUsername + '\'' +
				", jidWithResource='" + jidWithResource + '\'' +
				", jidWithoutResource='" + jidWithoutResource + '\'' +
				", profileTimestamp=" + profileTimestamp +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", nickName='" + nickName + '\'' +
				", displayNameShort='" + displayNameShort + '\'' +
				", displayNameLong='" + displayNameLong + '\'' +
				", pictureUrl='" + pictureUrl + '\'' +
				", picturePath='" + picturePath + '\'' +
				", friendStatus=" + friendStatus +
				", friendOnline=" + friendOnline +
				", bot=" + bot +
				", capabilities=" + capabilities +
				'}';
	}
}
