/*
 * Keeps one lazily created shared instance that returns fixed values: the server part that loaded
 * URLs are built from, and an empty main path.
 */
package unnamed;

/**
 * The web site's address: the server part of the URLs the main screen loads, and the main page's
 * path under it (empty: URLs load as they are given).
 */
public class AppConfig {
    public static AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    public String getServerUrl() {
        return "http://portal.example";
    }

    public String getMainPath() {
        return "";
    }
}
