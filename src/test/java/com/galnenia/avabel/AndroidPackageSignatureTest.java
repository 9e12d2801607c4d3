/*
 * Tests the package and device checks. getSignatureHash gives the uppercase hex SHA-256 of a
 * package's signature only when there is exactly one, and null for an unknown or null name or
 * several signatures. isSUPack turns true once one particular package is installed, isTestOS
 * follows the build tags, and exit finishes the activity held in UnityPlayer.currentActivity.
 */
package com.galnenia.avabel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidPackageSignatureTest {
    private ExtendedUnityPlayerActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).get();
        // The no-argument getSignatureHash and exit find the activity through this field.
        UnityPlayer.currentActivity = activity;
        packages = shadowOf(activity.getPackageManager());
    }

    @Test
    public void signatureHashIsUppercaseSha256OfTheOneSignature() {
        // Expected value is the digest of the four bytes 1, 2, 3, 4: 32 bytes written as 64
        // uppercase hex digits.
        packages.getInternalMutablePackageInfo("com.galnenia.avabel").signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
        assertEquals("9F64A747E1B97F131FABB6B447296C9B6F0201E79FB3C5356E6C77E89B6A806A",
                AndroidPackageSignature.getSignatureHash());
    }

    @Test
    public void noHashForAnUnknownPackageOrSeveralSignatures() {
        assertNull(AndroidPackageSignature.getSignatureHash(activity, "com.example.missing"));
        // A null name gives null instead of throwing.
        assertNull(AndroidPackageSignature.getSignatureHash(activity, null));
        PackageInfo twice = new PackageInfo();
        twice.packageName = "com.example.twice";
        // Two signatures give null; only a package with exactly one is hashed.
        twice.signatures = new Signature[] {new Signature(new byte[] {1}), new Signature(new byte[] {2})};
        packages.installPackage(twice);
        assertNull(AndroidPackageSignature.getSignatureHash(activity, "com.example.twice"));
    }

    @Test
    public void rootedOnlyWithTheSuPackage() {
        assertFalse(AndroidPackageSignature.isSUPack());
        PackageInfo su = new PackageInfo();
        su.packageName = "com.noshufou.android.su";
        // Installing a package under this name is enough to flip the result.
        packages.installPackage(su);
        assertTrue(AndroidPackageSignature.isSUPack());
    }

    @Test
    public void testOsFollowsBuildTags() {
        ShadowBuild.setTags("release-keys");
        assertFalse(AndroidPackageSignature.isTestOS());
        ShadowBuild.setTags("test-keys");
        assertTrue(AndroidPackageSignature.isTestOS());
        // Absent tags count as not a test build.
        ShadowBuild.setTags(null);
        assertFalse(AndroidPackageSignature.isTestOS());
    }

    @Test
    public void exitFinishesTheUnityActivity() {
        AndroidPackageSignature.exit();
        assertTrue(activity.isFinishing());
    }
}
