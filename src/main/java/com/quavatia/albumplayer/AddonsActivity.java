/*
 * Screen that sorts the two add-ons into an active list and an available list, using the feature
 * checks of PremiumHelper. Tapping an available add-on starts a purchase. When it completes, the
 * callback checks the feature again: on success it moves the add-on to the active list and
 * refreshes both adapters, otherwise it shows a toast. Opening the screen also logs an analytics
 * event.
 */
package com.quavatia.albumplayer;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.quavatia.mediaservice.PremiumHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class AddonsActivity extends AppCompatActivity {

    private static CountingIdlingResource idlingResource; // Used for Espresso testing

    /**
     * The idling resource is created on the first call and then shared by every later call.
     */
    public static CountingIdlingResource getIdlingResourceInstance() {
        if (idlingResource == null)
            idlingResource = new CountingIdlingResource("PreferenceActivity");

        return idlingResource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addons);
        ListView activeAddonList = (ListView) findViewById(R.id.active_addon_list);
        ListView availableAddonList = (ListView) findViewById(R.id.available_addon_list);

        ArrayList<AddOn> activeAddons = new ArrayList<AddOn>();
        ArrayList<AddOn> availableAddons = new ArrayList<AddOn>();
        PremiumHelper helper = AlbumPlayerApplication.getPremiumHelper();
        AddOn noAdd = new AddOn("No Advertisements", "com.quavatia.albumplayer.premium");
        AddOn androidAuto = new AddOn("Support for Android Auto", "com.quavatia.albumplayer.androidauto");

        // Each product code is checked once here, so each add-on lands in exactly one of the two
        // lists.
        if (helper.hasFeature("com.quavatia.albumplayer.premium"))
            activeAddons.add(noAdd);
        else
            availableAddons.add(noAdd);

        if (helper.hasFeature("com.quavatia.albumplayer.androidauto"))
            activeAddons.add(androidAuto);
        else
            availableAddons.add(androidAuto);

        // Rows in the available list stay plain, while rows in the active list get the filled
        // background.
        AddonListAdapter availableAdapter = new AddonListAdapter(this, availableAddons, true);
        availableAddonList.setAdapter(availableAdapter);
        // Each list shows its empty view once it has no items: after both add-ons are bought,
        // emptyAvailable is shown.
        availableAddonList.setEmptyView(findViewById(R.id.emptyAvailable));
        AddonListAdapter activeAdapter = new AddonListAdapter(this, activeAddons, false);
        activeAddonList.setAdapter(activeAdapter);
        activeAddonList.setEmptyView(findViewById(R.id.emptyActive));

        availableAddonList.setOnItemClickListener((adapterView, view, i, l) -> {
            // The position indexes availableAddons, which is the same list the available adapter
            // shows, so the tapped row and the add-on match.
            AddOn addon = availableAddons.get(i);
            helper.launchPurchase(this, addon.productCode, () -> {
                // The feature is checked again rather than assumed after the purchase flow, and
                // both lists change, so both adapters must be notified for the rows to move.
                if (helper.hasFeature(addon.productCode)) {
                    activeAddons.add(addon);
                    availableAddons.remove(addon);
                    activeAdapter.notifyDataSetChanged();
                    availableAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), "Addon was not applied", Toast.LENGTH_LONG).show();
                }
            });
        });

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext());
        mFirebaseAnalytics.logEvent("ADDONSACTIVITY", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
