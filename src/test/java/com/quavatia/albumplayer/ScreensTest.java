/*
 * Checks three secondary screens: the preference list and the effect of screenOn on the Player
 * window, the add-on lists with and without an owned purchase, and the genre filter's counts and
 * the album list it opens. Screens are started through the shared test system. The purchase test
 * registers its owned product with the billing client before startApp, and the genre test adds its
 * extra song before startApp, so each is in place when the app starts.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.quavatia.device.MediaStoreProvider.Song;
import com.quavatia.mediaservice.PremiumHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9, 10 and 11: preferences, add-ons and the genre filter. */
public class ScreensTest extends AppTest {
    @Test
    public void preferencesShowTheirKeysButAutoPlayAndScreenOnKeepsThePlayerLit() {
        // Prefs is launched before startApp; exactly these four keys are expected, in this order.
        Prefs prefs = (Prefs) system.launch(new Intent(app, Prefs.class));
        PreferenceScreen screen = prefs.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        assertEquals(List.of("screenOn", "reconnectWired", "reconnectBluetooth", "swapButtons"), keys);

        ((CheckBoxPreference) prefs.findPreference("screenOn")).setChecked(true);
        // Checking the box must write straight to the default shared preferences; the Player
        // launched after startApp is then expected to carry FLAG_KEEP_SCREEN_ON.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("screenOn", false));
        prefs.finish();
        system.settle();
        startApp();
        Activity player = system.launch(new Intent(app, Player.class));
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * Reads the AddOn names from a list's items, so the lists are compared by name and order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((AddOn) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    @Test
    public void unpaidAddOnsAreOfferedAndAPurchaseIsNotApplied() {
        startApp();
        Activity addons = system.launch(new Intent(app, AddonsActivity.class));
        ListView available = addons.findViewById(R.id.available_addon_list);
        assertEquals(List.of("No Advertisements", "Support for Android Auto"), names(available));
        assertEquals(0, ((ListView) addons.findViewById(R.id.active_addon_list)).getCount());

        // With no completed purchase, the tap shows the not-applied toast and both add-ons stay
        // offered.
        available.performItemClick(available, 0, 0);
        assertEquals("Addon was not applied", ShadowToast.getTextOfLatestToast());
        assertEquals(2, available.getCount());
    }

    @Test
    public void ownedAddOnsAreActiveAndNoAdvertisementsHidesTheAds() {
        // The purchase is owned before startApp, so the album list and the Player both start
        // without ads, and that add-on moves from the available list to the active list.
        BillingClient.addOwnedPurchase(PremiumHelper.removeAdsProductCode);
        startApp();
        assertEquals(View.GONE, albumList().findViewById(R.id.adView2).getVisibility());
        assertEquals(View.GONE, system.launch(new Intent(app, Player.class)).findViewById(R.id.adView).getVisibility());
        Activity addons = system.launch(new Intent(app, AddonsActivity.class));
        assertEquals(List.of("No Advertisements"), names(addons.findViewById(R.id.active_addon_list)));
        assertEquals(List.of("Support for Android Auto"), names(addons.findViewById(R.id.available_addon_list)));
    }

    @Test
    public void aGenreShowsTheAlbumListOfItsAlbumsOnly() {
        // A second album in a genre of one library row.
        system.addSongs(List.of(new Song(new File("example/music/circuit-01.mp3").getAbsolutePath(), "Relay", "Volt Garden", "Relays", "1", "2019", "Electronic", 1000)));
        startApp();
        Activity genres = system.launch(new Intent(Intent.ACTION_MAIN).setClass(app, GenreFilterActivity.class));
        ListView list = ((GenreFilterActivity) genres).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's Genre text is read from a view built fresh by the adapter.
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.Genre));
        }
        // "Folk; Rock" counts for both, merged by the trimmed name.
        assertEquals(List.of("Electronic (2 albums)", "Folk (2 albums)", "Rock (1 albums)"), rows);

        // Position 1 is Folk; its two albums must fill the gallery and, once read from an album
        // shuffle, must be Harbour Lights and Northbound.
        list.performItemClick(list.getChildAt(1), 1, 1);
        system.settle();
        AlbumListActivity albumList = albumList();
        assertEquals(2, ((Gallery) albumList.findViewById(R.id.gallery)).getCount());
        List<String> titles = new ArrayList<>();
        playlist().playByAlbumRandom().forEach(album -> titles.add(album.album));
        // Sorting removes the random order, so the comparison holds for any shuffle.
        titles.sort(null);
        assertEquals(List.of("Harbour Lights", "Northbound"), titles);
    }
}
