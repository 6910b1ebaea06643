/*
 * Checks the launcher path. With storage granted, startApp must end on the album list with the
 * library loaded and the player receiver, DisconnectService and player activity class set up.
 * Without storage, PermissionsActivity requests both permissions. Depending on the result and on
 * whether a rationale should be shown, it then shows a dialog, gives up with a toast, or opens the
 * album list. Results are fed straight to onRequestPermissionsResult, so the test decides what the
 * user answered.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.content.ComponentName;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.DisconnectService;
import com.quavatia.mediaservice.PlayerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher activity, with storage granted or asked for. */
public class StartTest extends AppTest {
    /**
     * Both permissions in the order the activity must request them, which the result arrays below
     * follow.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void withStorageGrantedTheAppInitialisesAndOpensTheAlbumList() {
        assertTrue(startApp() instanceof AlbumListActivity);
        assertEquals(3, playlist().getAlbumPlayList().size());
        assertEquals(new ComponentName(app, PlayerReceiver.class), AlbumPlayerApplication.mPlayerReceiver);
        assertNotNull(system.service(DisconnectService.class));
        assertEquals(Player.class, AlbumPlayerApplication.getPlayerActivityClass());
    }

    @Test
    public void withoutStorageItAsksThenShowsTheRationaleOrGivesUp() {
        shadowOf(app).denyPermissions(STORAGE);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The results below are sent with this same request code.
        assertEquals(1111, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied, with a rationale left: the dialog; its Allow asks again, its Cancel finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1111, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.storage_permissions_title), shadowOf(dialog).getTitle());
        // Kept to show that Allow makes a new request instead of leaving the first as the latest.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the new request is
        // checked; the same holds before finishing is checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(1111, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Denied for good: a toast, and the app ends.
        activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // A fresh activity with the rationale flag off stands for a permanent denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(1111, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("App has no ability to find music, sorry.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Granted at the request: the album list opens.
        activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Grants on the app before the granted result is sent, so the permission state and the
        // result agree.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1111, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The album list is checked through the component of the next started intent, since that
        // activity is not run here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
    }
}
