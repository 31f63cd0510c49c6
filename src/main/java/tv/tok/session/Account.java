package tv.tok.session;

/**
 * Credentials of the logged user, as UserSession stores them in the user preferences.
 */
public class Account {

    public String username;
    public String password;
    public String provider;
    /**
     * The password was returned by the server at registration, so the user does not know it.
     */
    public boolean passwordHasBeenGenerated;
    public boolean passwordCanBeChanged;

    public Account() {
    }

    public Account(String username, String password, String provider, boolean passwordHasBeenGenerated,
            boolean passwordCanBeChanged) {
        this.username = username;
        this.password = password;
        this.provider = provider;
        this.passwordHasBeenGenerated = passwordHasBeenGenerated;
        this.passwordCanBeChanged = passwordCanBeChanged;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True while the user still has to set a password of their own.
     */
    public boolean isPasswordMissing() {
        return passwordHasBeenGenerated;
    }

    public boolean supportsPassword() {
        return passwordCanBeChanged;
    }
}
