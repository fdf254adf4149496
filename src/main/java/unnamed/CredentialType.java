/*
 * Holds one credential kind whose toString returns its stored text rather than the enum name.
 */
package unnamed;

/**
 * How logon(...) proves the user; toString gives the credType sent to the service.
 */
public enum CredentialType {
    BASIC("BASIC");

    public final String value;

    CredentialType(String s) {
        value = s;
    }

    @Override
    public String toString() {
        return value;
    }
}
