/*
 * Tests the permission helper against Robolectric's package manager. CheckRequiredPermission
 * reports whether a requested permission with dangerous protection is still ungranted; the request
 * tests call it first, then RequestPermission, CheckNoShowPermission or RequestRequiredPermission.
 * setUp gives the two manifest permissions their protection levels, so only WRITE_EXTERNAL_STORAGE
 * counts as dangerous.
 */
package com.galnenia.avabel;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidCheckPermissionTest {
    private ExtendedUnityPlayerActivity activity;

    @Before
    public void setUp() {
        // The activity is only built, not set up; the checks need its context and package manager.
        activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        // Robolectric does not know the manifest's permissions; Android has them at these levels.
        addPermission(INTERNET, PermissionInfo.PROTECTION_NORMAL);
        addPermission(WRITE_EXTERNAL_STORAGE, PermissionInfo.PROTECTION_DANGEROUS);
    }

    /**
     * Registers one permission with the given protection level so the helper can tell normal
     * permissions from dangerous ones.
     */
    private void addPermission(String name, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = protectionLevel;
        shadowOf(activity.getPackageManager()).addPermissionInfo(info);
    }

    @Test
    public void requiredWhileADangerousManifestPermissionIsNotGranted() {
        // INTERNET is normal, so the result is true only while WRITE_EXTERNAL_STORAGE is ungranted
        // and false once it is granted.
        assertTrue(AndroidCheckPermission.CheckRequiredPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertFalse(AndroidCheckPermission.CheckRequiredPermission(activity));
    }

    @Test
    public void aPermissionThatNoAppDefinesIsSkipped() {
        // The package now requests a permission no app defines; the check skips it and still
        // reports the ungranted dangerous one.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[] {"com.example.permission.GONE", WRITE_EXTERNAL_STORAGE};
        assertTrue(AndroidCheckPermission.CheckRequiredPermission(activity));
    }

    @Test
    public void requestAsksForTheMissingPermissionsWithCode2001() {
        AndroidCheckPermission.CheckRequiredPermission(activity);
        AndroidCheckPermission.RequestPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2001, request.requestCode);
        // Only the missing dangerous permission is asked for; INTERNET is left out.
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void dontAskAgainOpensTheAppSettingsElseAsks() {
        AndroidCheckPermission.CheckRequiredPermission(activity);
        // Robolectric's shouldShowRequestPermissionRationale is false until set, which this check
        // reads as "don't ask again".
        assertTrue(AndroidCheckPermission.CheckNoShowPermission(activity));
        // In that case the app details settings screen opens for this package with request code 1,
        // and no permission request is made.
        AndroidCheckPermission.RequestRequiredPermission(activity);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.galnenia.avabel"), settings.intent.getData());
        assertEquals(1, settings.requestCode);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Once a rationale may be shown, CheckNoShowPermission is false and
        // RequestRequiredPermission asks with code 2001.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        assertFalse(AndroidCheckPermission.CheckNoShowPermission(activity));
        AndroidCheckPermission.RequestRequiredPermission(activity);
        assertEquals(2001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
