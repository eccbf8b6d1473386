/*
 * Turns incoming push messages into system notifications, but only for the user whose id is stored
 * on the device. onMessageReceived reads a title, a text, a list of encoded user ids and an action
 * from the message data. It decodes each id and compares it with the stored one, and on a match
 * showNotification posts a notification with a custom horn sound. Tapping it restarts the app at
 * SplashActivity unless the app is already in front. The notification id is derived from the
 * decoded action, so messages with the same action replace each other.
 */
package com.selvebex.parenttracker.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.selvebex.parenttracker.R;
import com.selvebex.parenttracker.activities.SplashActivity;
import com.selvebex.parenttracker.utils.AppUtils;
import com.selvebex.parenttracker.utils.SharedPreferencesUtil;

import java.util.List;

public class ParentGcmListenerService extends GcmListenerService {

    private void showNotification(String title, String message, String action) {
        // makeRestartActivityTask clears any existing task and starts SplashActivity as its root.
        Intent restartApplication = Intent.makeRestartActivityTask(new Intent(ParentGcmListenerService.this, SplashActivity.class).getComponent());
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks lists the most recent task first, so entry 0 shows which app is in
        // front.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // When the app is already in the foreground, tapping the notification does not restart it;
        // with no running task it is not in front.
        if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(ParentGcmListenerService.this.getPackageName()))
            restartApplication = new Intent();
        // Notifications share this pending intent, so it stays usable after a tap.
        PendingIntent pi = PendingIntent.getActivity(this, 0, restartApplication, 0);
        // The sound is a raw resource addressed by package name and resource id.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.school_bus_horn);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pi);
        // Lights and vibration use the system defaults, while the sound is the custom one set
        // above, so DEFAULT_SOUND is left out.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // decodeAction must yield a decimal integer string, or Integer.valueOf throws
        // NumberFormatException. The fixed offset is added to that number, so equal actions reuse
        // one notification id.
        notificationManager.notify(Integer.valueOf(AppUtils.decodeAction(action)) + 921775847, builder.build());
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String title = data.getString("title");
        String message = data.getString("msg");
        String id = data.getString("userId");
        String action = data.getString("action");

        Gson gson = new Gson();
        // If the message has no userId, or the stored id is absent or empty, the message is
        // dropped without a notification.
        String userId = SharedPreferencesUtil.getString(this, "USER_ID_KEY");
        if (id != null && userId != null && userId.length() != 0) {
            // id is expected to be a JSON array of strings; each entry is decoded before
            // comparing without regard to case.
            String[] ids = gson.fromJson(id, String[].class);
            boolean isValid = false;
            for (String s : ids)
                if (userId.equalsIgnoreCase(AppUtils.decodeUserId(s))) {
                    isValid = true;
                    break;
                }
            if (isValid)
                showNotification(title, message, action);
        }
    }
}
