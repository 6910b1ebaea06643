/*
 * Runs the app with an empty song list and checks what it shows and answers: the album list's
 * empty view and a reduced menu, and the music service's root, playback state and search. The
 * songs override returns an empty list in place of the base class's songs, and each test calls
 * startApp before it looks at any screen or service.
 */
package com.quavatia.albumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.View;

import androidx.media.ResultCatcher;

import com.quavatia.device.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2, 3 and 14 on a device with no music. */
public class EmptyLibraryTest extends AppTest {
    @Override
    protected List<MediaStoreProvider.Song> songs() {
        return new ArrayList<>();
    }

    /**
     * Collects item ids in menu order, so the assertions check both which items are present and
     * their order; an empty menu gives an empty list.
     */
    private static List<Integer> ids(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    @Test
    public void theAlbumListShowsTheEmptyViewAndOnlyTheMenuItemsThatNeedNoAlbum() {
        startApp();
        AlbumListActivity activity = albumList();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.albumartview).getVisibility());
        List<Integer> withoutAlbums = List.of(R.id.searchForMedia, R.id.addons, R.id.preferences);

        // The popup behind the menu button and the options menu are both checked, and each must
        // hold exactly these three ids in this order.
        activity.findViewById(R.id.menu_button).performClick();
        assertEquals(withoutAlbums, ids(ShadowPopupMenu.getLatestPopupMenu().getMenu()));
        Menu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        assertEquals(withoutAlbums, ids(options));
    }

    @Test
    public void theCarGetsTheRootInTheErrorState() {
        startApp();
        AppMusicService service = Robolectric.buildService(AppMusicService.class).create().get();
        // The caller is named "car" with uid 1 and no hints; with no albums the root's extras are
        // expected to be null.
        assertNull(service.onGetRoot("car", 1, null).getExtras());
        assertEquals(PlaybackStateCompat.STATE_ERROR, playbackState().getState());
        ResultCatcher<List<MediaBrowserCompat.MediaItem>> found = new ResultCatcher<>();
        // On an empty library any query must deliver an empty list, not null, to the catcher.
        service.onSearch("anything", null, found);
        assertEquals(List.of(), found.value);
    }
}
