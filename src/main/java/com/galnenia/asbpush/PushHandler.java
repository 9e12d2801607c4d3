/*
 * Receives Firebase Cloud Messaging data messages and, when the payload's asbPush_style is "Rich",
 * builds and posts a notification from the payload's own fields. onMessageReceived chooses the
 * case, and ShowBigPictureStyle does the work. ShowBigPictureStyle reads the title, body, channel,
 * sound, badge and image URLs from the data map, downloads images through getBitmapfromUrl,
 * resolves the target package's launch intent and icon through the package manager, then posts on
 * the named channel. A tap opens browser_url when the payload has one; otherwise it launches the
 * package with every payload entry attached as an extra.
 */
package com.galnenia.asbpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PushHandler extends FirebaseMessagingService
{
    /**
     * Tag shared by every log line this class writes.
     */
    public static String LOG_TAG = "asbPush";

    /**
     * The data map is only read. A missing image or icon leaves style_data or large_bitmap null,
     * so the notification falls back to the plain title/body layout without a large icon.
     */
    private void ShowBigPictureStyle(Map<String, String> data){
        // The id is fixed at 0, so each rich push posted here replaces the one this method showed
        // before.
        int notifyId = 0;
        NotificationCompat.BigPictureStyle style_data = null;

        String bundle_name = data.get("bundle_name");
        String title = data.get("title");
        String body = data.get("body");
        Log.i(LOG_TAG, "ShowBigPictureStyle: body = "+ body);
        String ChannelId = data.get("android_channel_id");
        String sound = data.get("sound");
        String badge = data.get("badge");

        String image_url = data.get("content_url");
        // The big-picture style is set up only when content_url is present and its download
        // decodes to a bitmap; a null from getBitmapfromUrl keeps the plain layout.
        if (image_url != null){
            // The download blocks until it finishes or fails; onMessageReceived runs on the
            // messaging service's background thread, not the main thread.
            Bitmap bitmap = getBitmapfromUrl(image_url);
            if (bitmap != null){
                style_data = new NotificationCompat.BigPictureStyle();
                style_data.setBigContentTitle(title);
                style_data.setSummaryText(body);
                style_data.bigPicture(bitmap);
            }
        }

        Bitmap large_bitmap = null;
        String largeIconUrl = data.get("icon_url");
        if (largeIconUrl != null){
            large_bitmap = getBitmapfromUrl(largeIconUrl);
        }

        PackageManager manager = getPackageManager();
        // bundle_name comes from the payload, and a package with no launcher activity yields null,
        // so the method stops here and posts nothing, even though any images were already
        // downloaded.
        Intent launchIntent = manager.getLaunchIntentForPackage(bundle_name);
        if (launchIntent == null) return;

        //noinspection ResourceType
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        TaskStackBuilder builder = TaskStackBuilder.create(this);
        builder.addNextIntent(launchIntent);

        // deeplink
        PendingIntent resultPendingIntent;
        String browserUrl = data.get("browser_url");
        // browser_url takes precedence over launching the app, and in that case the payload
        // entries are not attached to the tap intent.
        if (browserUrl != null){
            Intent browsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            resultPendingIntent = PendingIntent.getActivity(this, 0, browsIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            // Every entry is copied as a string extra, including asbPush_style and the URLs, so
            // the launched activity can read the whole push.
            for (String key : data.keySet()) {
                launchIntent.putExtra(key, data.get(key));
            }

            // An earlier pending intent for the same launch intent takes this push's extras.
            resultPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Stays 0 if the package lookup throws NameNotFoundException, since the catch only prints
        // the stack trace.
        int iconResource = 0;
        try{
            ApplicationInfo appinfo = manager.getApplicationInfo(bundle_name, PackageManager.GET_META_DATA);
            // The manifest meta-data icon wins. Without meta-data, or when getInt returns 0 for an
            // absent key, the app icon is used instead.
            if (appinfo.metaData != null) {
                iconResource = appinfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            }
            if (iconResource == 0){
                iconResource = appinfo.icon;
            }

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); re-creating an existing
        // channel id on each push does not reset importance or other settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(ChannelId, ChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, ChannelId)
            .setSmallIcon(iconResource)
            .setAutoCancel(true)
            .setLargeIcon(large_bitmap)
            .setContentIntent(resultPendingIntent)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(style_data);

        // Any sound value turns on default sound, vibration and lights; the string itself is never
        // used as a sound name.
        if (sound != null){
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        // Absent or "0" leaves the count unset; any other value shows a count of 1 rather than the
        // number sent, so badge "5" gives setNumber(1).
        if (badge != null && !badge.equals("0")){
            mBuilder.setNumber(1);
        }
        Log.i(LOG_TAG, "PushHandler: ShowBigPictureStyle notify");
        notificationManager.notify(notifyId, mBuilder.build());
    }

    /**
     * Returns null on any exception, such as a malformed URL, a connection failure or an error
     * status that makes getInputStream throw. Also returns null when decodeStream cannot decode
     * the bytes.
     */
    public Bitmap getBitmapfromUrl(String imageUrl)
    {
        try {
            URL url = new URL(imageUrl);

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // try-with-resources closes the stream before the finally block disconnects, and both
            // happen even when decoding throws.
            try (InputStream input = urlConnection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only a data payload whose asbPush_style is exactly "Rich" leads to a notification; every
     * other message is just logged here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(LOG_TAG,"asbPushHandler: onMessageReceived");

        String style;

        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived size = " + remoteMessage.getData().size());
        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived getData = " + remoteMessage.getData());
        Log.i(LOG_TAG, "asbPushHandler: onMessageReceived intent = " + remoteMessage.getData().toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            style = remoteMessage.getData().get("asbPush_style");
            Log.i(LOG_TAG, "onMessageReceived: Style = " + style);
            // compareTo returning 0 means exact, case-sensitive equality, so "rich" does not
            // match.
            if ((style != null) && (style.compareTo("Rich") == 0)) {
                Log.i(LOG_TAG, "onMessageReceived: go ShowBigPictureStyle");
                ShowBigPictureStyle(remoteMessage.getData());
            }
        }

        remoteMessage.getNotification();
    }
}
