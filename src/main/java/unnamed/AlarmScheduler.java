/*
 * Picks the most precise AlarmManager call the running Android API level supports, and falls back
 * step by step on older releases. setAlarmClockCompat and setExactAllowWhileIdleCompat fall back
 * to setExactCompat, while setExactCompat and setAndAllowWhileIdleCompat end at plain set(). No
 * state is kept; every method only forwards its arguments to the AlarmManager passed in.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Helpers for scheduling alarms using {@link android.app.AlarmManager}.
 * <p>
 * Exposes convenience methods that choose the most precise scheduling mode
 * supported by the running Android OS version.
 */
public final class AlarmScheduler {

    /**
     * Schedule an alarm clock.
     * <p>
     * Uses {@link AlarmManager#setAlarmClock} on Lollipop and later, otherwise falls back to
     * {@link #setExactCompat} with {@link AlarmManager#RTC_WAKEUP}.
     */
    public static void setAlarmClockCompat(
            @NonNull AlarmManager alarmManager,
            final long triggerAtMillis,
            @NonNull final PendingIntent showIntent,
            @NonNull final PendingIntent alarmReceiverIntent) {
        // AlarmClockInfo bundles the trigger time with showIntent, and only this branch hands
        // showIntent to the system. triggerAtMillis is read as wall-clock time on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Use new API for Lollipop or later.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, showIntent),
                    alarmReceiverIntent);
        } else {
            // Older releases have no alarm-clock concept, so showIntent is dropped and the alarm
            // becomes an exact RTC_WAKEUP alarm that fires alarmReceiverIntent.
            setExactCompat(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmReceiverIntent);
        }
    }

    /**
     * Schedule an exact alarm.
     * <p>
     * Uses {@link AlarmManager#setExact} on KitKat and later, defaulting to
     * {@link AlarmManager#set(int, long, android.app.PendingIntent)} on earlier releases.
     */
    public static void setExactCompat(@NonNull AlarmManager alarmManager, final int type,
                                      long triggerAtMillis, @NonNull PendingIntent operation) {
        // The type argument passes through unchanged, so triggerAtMillis must use the clock that
        // type selects: elapsed time for ELAPSED_REALTIME types, wall-clock time for RTC types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            // Cannot use exact alarms, fall back to inexact scheduling.
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * Schedule an exact alarm, possibly overriding Doze mode restrictions.
     * <p>
     * Uses {@link AlarmManager#setExactAndAllowWhileIdle} on Marshmallow and later, otherwise
     * falls back to {@link #setExactCompat}.
     */
    public static void setExactAllowWhileIdleCompat(@NonNull AlarmManager alarmManager, final int type,
                                                    long triggerAtMillis, @NonNull PendingIntent operation) {
        // Doze exists from Marshmallow (API 23), so the while-idle variant is only needed and only
        // available from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            // Can't override Doze on devices running earlier OS versions, fallback to exact scheduling.
            setExactCompat(alarmManager, type, triggerAtMillis, operation);
        }
    }

    /**
     * Schedule an alarm which may run while the device is idle.
     * <p>
     * Uses {@link AlarmManager#setAndAllowWhileIdle} on Marshmallow and later, defaulting to
     * {@link AlarmManager#set(int, long, android.app.PendingIntent)} on earlier releases.
     */
    public static void setAndAllowWhileIdleCompat(@NonNull AlarmManager alarmManager, final int type,
                                                  long triggerAtMillis, @NonNull PendingIntent operation) {
        // Same API 23 split as above, but the fallback skips setExactCompat and goes straight to
        // set(), so this method's timing stays inexact on every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            // Can't override Doze on devices running earlier OS versions, fallback to regular scheduling.
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }
}
