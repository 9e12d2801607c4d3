/*
 * Tests the Unity-facing device helpers, each of which reaches the activity through
 * UnityPlayer.currentActivity, set afresh before every test. The tests cover the stored device id,
 * system settings, app facts, intents for the browser and the APK installer, saving through
 * MediaStore, memory figures, the clipboard, installed apps, battery level and the clock.
 * Robolectric provides the package manager, content resolver, settings and looper that these
 * helpers read.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidUtilTest {
    private ExtendedUnityPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        // Each static helper reads the activity from this field, so every test starts from a fresh
        // one.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void deviceIdIsStoredOnceAndReadBack() throws Exception {
        String id = UnityAndroidUtil.getGalneniaUUID();
        // The id is 96 lowercase hex digits.
        assertTrue(id, id.matches("[0-9a-f]{96}"));
        // The first call writes the id to this file at the external storage root; the second call
        // must return the same value.
        File stored = new File(Environment.getExternalStorageDirectory(), "Z65LEPR9U5.DAT");
        assertEquals(id, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        assertEquals(id, UnityAndroidUtil.getGalneniaUUID());
    }

    @Test
    public void settingsFollowTheSystemAndAbsentCountsAsOff() {
        // Writing null removes the setting, and an absent value must read as off.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, null);
        Settings.Global.putString(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, null);
        assertFalse(UnityAndroidUtil.isLocationMockModeEnable());
        assertFalse(UnityAndroidUtil.isAirplaneModeOn());
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(UnityAndroidUtil.isLocationMockModeEnable());
        assertTrue(UnityAndroidUtil.isAirplaneModeOn());
    }

    @Test
    public void appFacts() {
        assertEquals("com.galnenia.avabel", UnityAndroidUtil.getPackageName());
        assertEquals("1.0", UnityAndroidUtil.getVersionName());
        assertEquals(1, UnityAndroidUtil.getVersionCode());
        // The first locale in the default list wins, written language_COUNTRY: Japan gives
        // "ja_JP".
        LocaleList.setDefault(new LocaleList(Locale.JAPAN, Locale.US));
        assertEquals("ja_JP", UnityAndroidUtil.getDefaultLocale());
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), UnityAndroidUtil.GetExternalCacheDirPath());
        assertFalse(UnityAndroidUtil.hasLeanbackLauncherCategory());
        // The leanback check reads the launching intent's categories, so a new activity built with
        // that category replaces currentActivity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class,
                new Intent().addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)).get();
        assertTrue(UnityAndroidUtil.hasLeanbackLauncherCategory());
    }

    @Test
    public void spawnBrowserViewsTheUrl() {
        UnityAndroidUtil.SpawnBrowser("https://example.com/news");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/news"), started.getData());
    }

    @Test
    public void installApkHandsTheInstallerAReadableContentUri() throws Exception {
        // The file sits in the external cache directory, which the provider's paths cover; a file
        // in the app's files directory is refused below.
        File apk = new File(activity.getExternalCacheDir(), "update.apk");
        new FileOutputStream(apk).close();
        UnityAndroidUtil.InstallApk("com.galnenia.avabel", apk.getAbsolutePath());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        assertEquals("com.galnenia.avabel.fileprovider", started.getData().getAuthority());
        assertTrue(started.getData().getPath().endsWith("/update.apk"));
        // The installer gets a content URI under the package's ".fileprovider" authority, with
        // read permission granted on it.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider caches its paths per authority, so the refusal is checked in the same test.
        assertThrows(IllegalArgumentException.class, () -> UnityAndroidUtil.InstallApk("com.galnenia.avabel",
                new File(activity.getFilesDir(), "x.apk").getAbsolutePath()));
    }

    @Test
    public void saveImageWritesThroughMediaStore() throws Exception {
        // Four bytes, not a whole image; the test only checks that they come back unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // The display name gets ".png" added, and the relative path starts with the given folder.
        UnityAndroidUtil.saveImage(png, "Pictures/AVABEL", "shot");
        ContentResolver resolver = activity.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH},
                MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] {"shot.png"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.getString(1).startsWith("Pictures/AVABEL"));
            // The row's id appended to the collection URI gives the image's own URI to read back.
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            try (InputStream in = resolver.openInputStream(image)) {
                assertArrayEquals(png, in.readAllBytes());
            }
        }
    }

    @Test
    public void memoryFigures() {
        // Only the sign is checked: PSS and available memory may be zero, while the heap total and
        // free sizes must be positive.
        assertTrue(UnityAndroidUtil.GetPssHeapTotalSize() >= 0);
        assertTrue(UnityAndroidUtil.GetHeapTotalSize() > 0);
        assertTrue(UnityAndroidUtil.GetHeapFreeSize() > 0);
        assertTrue(UnityAndroidUtil.GetLinuxHeapAvailableSize() >= 0);
    }

    @Test
    public void clipboardIsSetOnTheUiThread() {
        UnityAndroidUtil.setClipboardText("friend code 1234");
        // The clipboard is set through the main looper, so idling it runs that work before the
        // clip is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("friend code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void installedAppsAreTabJoined() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Package names come back joined by tabs; both the app and the newly installed package
        // must be among them.
        String[] names = UnityAndroidUtil.GetInstalledApps().split("\t");
        assertTrue(Arrays.asList(names).containsAll(Arrays.asList("com.galnenia.avabel", "com.example.other")));
    }

    @Test
    public void batteryIsLevelOverScale() {
        // The sticky broadcast stays readable afterwards, and the helper returns level over scale:
        // 45 / 100 = 0.45.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(0.45f, UnityAndroidUtil.getBatteryPar(), 1e-6);
    }

    @Test
    public void timeIsTwelveHourClock() {
        // Two-digit hour 01 to 12 and minute 00 to 59, with no AM/PM marker.
        assertTrue(UnityAndroidUtil.getTimeString().matches("(0[1-9]|1[0-2]):[0-5][0-9]"));
    }
}
