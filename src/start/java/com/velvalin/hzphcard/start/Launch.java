package com.velvalin.hzphcard.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.WelcomeActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the launcher screen, the permission answer on the first start,
 * then the main screen it opens.
 */
public final class Launch {

    private Launch() {
    }

    /**
     * Runs the main looper until the condition holds; the app's network answers arrive from
     * background threads.
     */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the launcher screen; a permission request it makes is answered with the given grant.
     * Returns the intent of the app screen it went on to (the system's permission screen aside),
     * or null.
     */
    public static Intent welcome(boolean grant) {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadow.getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadow.getNextStartedActivity();
        }
        return next;
    }

    public static MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class, welcome(true)).setup().get();
    }
}
