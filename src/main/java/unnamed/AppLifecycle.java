/*
 * Holds one process-wide flag that resume sets, pause clears and isActivityVisible reports; it is
 * false until resume first runs.
 */
package unnamed;

/**
 * Whether the main screen is in the foreground.
 */
public class AppLifecycle {
    public static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void resume() {
        activityVisible = true;
    }

    public static void pause() {
        activityVisible = false;
    }
}
