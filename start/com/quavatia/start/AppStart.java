package com.quavatia.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.quavatia.albumplayer.PermissionsActivity;
import com.quavatia.albumplayer.R;
import com.quavatia.device.AndroidSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs Album Player under Robolectric as a user launches it, on the songs list given
 * with -Dsongs=FILE (see README.md), prints what the album list shows and writes its picture to
 * target/album-list.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String songs = System.getProperty("songs", "");
        if (songs.isEmpty()) {
            throw new IllegalArgumentException("give the songs list with -Dsongs=FILE");
        }
        AndroidSystem system = new AndroidSystem();
        system.addSongs(AndroidSystem.readSongs(new File(songs)));
        // The user's Allow on the storage permission dialog.
        system.grantStorage();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PermissionsActivity.class);
        system.launch(launcher);
        // The album list draws its captions a moment after the gallery settles.
        system.advance(Duration.ofMillis(500));

        Activity screen = system.current();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        Gallery gallery = screen.findViewById(R.id.gallery);
        if (gallery != null && gallery.isShown()) {
            System.out.println("Album: " + ((TextView) screen.findViewById(R.id.album_list_album_name)).getText());
            System.out.println("Artist: " + ((TextView) screen.findViewById(R.id.album_list_artist_name)).getText());
            System.out.println("Albums: " + gallery.getCount());
        } else if (screen.findViewById(R.id.emptyview) != null) {
            System.out.println("Albums: 0 (" + ((TextView) screen.findViewById(R.id.emptyview)).getText() + ")");
        }

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/album-list.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
