package sk.quavania.android.purchase.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user returned by a login: name, e-mail and the token that authorizes the user's requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {

	@JsonProperty("UserName")
	private String userName;

	@JsonProperty("Email")
	private String email;

	@JsonProperty("Token")
	private String token;

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}
}
