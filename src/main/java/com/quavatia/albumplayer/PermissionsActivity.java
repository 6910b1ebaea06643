/*
 * Gates app start-up on storage read and write permissions, then hands off to AlbumListActivity.
 * Every onStart reruns the check. With both permissions granted, it initializes the application
 * and waits for the premium helper's purchase-verified callback before moving on. Otherwise it
 * shows a rationale dialog or asks the system, and onRequestPermissionsResult resumes the same
 * flow under request code 1111. Each outcome is logged as a Firebase Analytics event, and a denial
 * with no rationale ends the activity with a toast.
 */
package com.quavatia.albumplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PermissionsActivity extends AppCompatActivity
{
    /**
     * Set in attachBaseContext, which runs before onCreate, and used for the intents and the toast
     * below.
     */
    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // Registers Player as the application's player activity before any permission check runs
        // in onStart.
        AlbumPlayerApplication.setPlayerActivity(Player.class);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(newBase);
        context = newBase;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        requestPermissions();
    }

    private void requestPermissions()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            AlbumPlayerApplication.getInstance().initialize();
            var premiumHelper = AlbumPlayerApplication.getPremiumHelper();
            premiumHelper.addOnPurchaseVerifiedListener(() ->
            {
                FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("HASPERMISSIONS", null);
                startNextActivity();
            });
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)))
        {
            FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("RATIONALEPERMISSIONS", null);
            showRationale();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {

            // The request code ties this call to the matching case in onRequestPermissionsResult;
            // the answer arrives there, not here.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
        }
        else
        {
            // Below Android M there is no runtime request to make, so this branch skips the
            // premium helper's callback and starts the album list directly.
            AlbumPlayerApplication.getInstance().initialize();
            Intent intent = new Intent(context, AlbumListActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1111: // Storage permissions
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // of the request array; an empty array, as when the request is interrupted, falls
                // through to the other branches.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    AlbumPlayerApplication.getInstance().initialize();
                    FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("GRANTEDPERMISSIONS", null);
                    var premiumHelper = AlbumPlayerApplication.getPremiumHelper();
                    premiumHelper.addOnPurchaseVerifiedListener(() -> {
                        startNextActivity();
                    });
                }
                else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)))
                {
                    FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("RATIONALEPERMISSIONS", null);
                    showRationale();
                }
                else
                {
                    // Reached when the user has denied and the system will show no rationale, so
                    // asking again cannot help and the activity closes.
                    Toast.makeText(context, "App has no ability to find music, sorry.", Toast.LENGTH_LONG).show();
                    FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext()).logEvent("DENIEDPERMISSIONS", null);
                    finish();
                }
                break;
        }
    }

    void showRationale()
    {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog))
                .setTitle(getString(R.string.storage_permissions_title))
                .setMessage(getString(R.string.storage_permissions_message))
                .setPositiveButton(getString(R.string.allow), (dialogInterface, i) ->
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    {

                        // Uses the same code 1111, so the answer to this retry also returns to
                        // onRequestPermissionsResult.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1111);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> finish())
                .create()
                .show();
    }

    void startNextActivity()
    {
        // Calling finish removes this activity, so pressing back from the album list does not
        // return to the permission screen.
        Intent intent = new Intent(context, AlbumListActivity.class);
        startActivity(intent);
        finish();
    }
}
