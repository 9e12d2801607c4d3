/*
 * Tests which pushes PushHandler turns into notifications and what each notification carries.
 * setUp creates the service and a loopback HTTP server that answers /logo.png with the app's logo
 * bytes; other paths have no handler. push builds a message from alternating key and value
 * strings, delivers it straight to onMessageReceived and returns the notification manager's whole
 * list. The tests cover the tap intent, icons, badge number, downloaded pictures, and the cases
 * that post nothing.
 */
package com.galnenia.asbpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galnenia.avabel.ExtendedUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {
    private PushHandler handler;
    /**
     * Serves the pictures named by content_url and icon_url; its port is chosen when it is
     * created.
     */
    private HttpServer pictures;

    @Before
    public void setUp() throws Exception {
        handler = Robolectric.buildService(PushHandler.class).create().get();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/logo.png"));
        // Loopback address and port 0: a free port reachable only from this machine, read back by
        // picture.
        pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/logo.png", exchange -> {
            // The exact length is sent up front, so the body is the PNG bytes and nothing more.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        pictures.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes without waiting, freeing the port before the next test builds its own
        // server.
        pictures.stop(0);
    }

    private String picture(String path) {
        return "http://127.0.0.1:" + pictures.getAddress().getPort() + path;
    }

    private List<Notification> push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // keyValues is read in pairs, key then value; e.g. ("title", "Event", "body", "Starts
        // now") adds two entries, and an odd count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        handler.onMessageReceived(message.build());
        // Returns every notification the shadow manager holds, not only the one from this push.
        return shadowOf((NotificationManager) handler.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void richPushPostsOneNotificationThatOpensTheApp() {
        List<Notification> posted = push("asbPush_style", "Rich", "bundle_name", "com.galnenia.avabel",
                "title", "Event", "body", "Starts now", "android_channel_id", "news", "sound", "default", "badge", "5");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("news", notification.getChannelId());
        // The package named by bundle_name gets its small icon from the notify mipmap.
        assertEquals(com.galnenia.avabel_classic_res.R.mipmap.notify, notification.getSmallIcon().getResId());
        // "sound" asks for the default sound, vibration and lights; from API 26 the channel decides
        // them, and NotificationCompat clears the defaults of a notification that has a channel.
        assertEquals(1, notification.number);
        // No icon_url was sent, so there is no large icon.
        assertNull(notification.getLargeIcon());
        // The saved intent is what a tap launches: the Unity activity, with the push's body copied
        // as an extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ExtendedUnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Starts now", open.getStringExtra("body"));
        // A second push with a new body must give a tap intent carrying the new value, not the
        // first push's extras.
        notification = push("asbPush_style", "Rich", "bundle_name", "com.galnenia.avabel", "body", "Ends soon",
                "android_channel_id", "news").get(0);
        assertEquals("the next push's data", "Ends soon", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("body"));
    }

    @Test
    public void anAppWithoutMetaDataGetsItsOwnIcon() throws Exception {
        // A package with an icon and a launcher activity but nothing else; the handler then uses
        // the app's own icon as the small icon.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.plain";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.icon = com.galnenia.avabel_classic_res.R.mipmap.logo;
        ShadowPackageManager packages = shadowOf(handler.getPackageManager());
        packages.installPackage(app);
        ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter gives the package a launch intent; the last test shows a package
        // without one gets no notification.
        packages.addIntentFilterForActivity(main, launcher);
        Notification notification = push("asbPush_style", "Rich", "bundle_name", app.packageName, "android_channel_id", "news").get(0);
        assertEquals(com.galnenia.avabel_classic_res.R.mipmap.logo, notification.getSmallIcon().getResId());
    }

    @Test
    public void browserUrlOpensThePageAndZeroBadgeSetsNoNumber() {
        // browser_url turns the tap intent into ACTION_VIEW of that address with no extras, and
        // badge "0" leaves the number at 0.
        Notification notification = push("asbPush_style", "Rich", "bundle_name", "com.galnenia.avabel",
                "android_channel_id", "news", "badge", "0", "browser_url", "https://example.com/event").get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/event"), open.getData());
        assertNull(open.getExtras());
        assertEquals(0, notification.number);
    }

    @Test
    public void picturesComeFromTheServerAndAFailedOneIsLeftOut() {
        Notification notification = push("asbPush_style", "Rich", "bundle_name", "com.galnenia.avabel", "title", "Event",
                "android_channel_id", "news", "content_url", picture("/logo.png"), "icon_url", picture("/logo.png")).get(0);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNotNull(notification.getLargeIcon());
        notification = push("asbPush_style", "Rich", "bundle_name", "com.galnenia.avabel", "title", "Event",
                "android_channel_id", "news", "content_url", picture("/gone.png"), "icon_url", picture("/gone.png")).get(0);
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void otherStylesAndAppsWithoutLaunchIntentPostNothing() {
        // A style other than "Rich", no style at all, and a package that is not installed each
        // leave the list empty.
        assertTrue(push("asbPush_style", "Plain", "bundle_name", "com.galnenia.avabel", "android_channel_id", "news").isEmpty());
        assertTrue(push("bundle_name", "com.galnenia.avabel", "android_channel_id", "news").isEmpty());
        assertTrue(push("asbPush_style", "Rich", "bundle_name", "com.example.missing", "android_channel_id", "news").isEmpty());
    }
}
