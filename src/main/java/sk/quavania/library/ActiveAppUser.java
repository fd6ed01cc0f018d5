package sk.quavania.library;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in user: name, e-mail and the access token sent with API calls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveAppUser {
    private String userName;
    private String email;
    private String accessToken;

    public ActiveAppUser() {
    }

    public ActiveAppUser(String userName, String email, String accessToken) {
        this.userName = userName;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The token with all but its first four characters masked, for logs.
     */
    public String getAnonymizedToken() {
        if (accessToken == null)
            return null;
        return accessToken.substring(0, Math.min(4, accessToken.length())) + "****";
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
