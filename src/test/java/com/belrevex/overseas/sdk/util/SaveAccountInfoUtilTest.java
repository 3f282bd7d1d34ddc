/*
 * Checks that SaveAccountInfoUtil.saveGamePageShot draws the activity's decor view into a PNG,
 * stores it through the MediaStore and then shows a toast. MediaStoreProvider is registered under
 * MediaStore.AUTHORITY. It records each insert's values and gives the insert a cache file whose
 * index is the last path segment of the returned URI. openFile opens that file for writing, so the
 * test can decode exactly what was written. Native graphics mode makes the bitmap hold real
 * pixels, which the colour check needs.
 */
package com.belrevex.overseas.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveAccountInfoUtilTest {

    /** The device's media store: each inserted picture is a file of its own. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The two lists grow together, so the nth insert owns files.get(n).
         */
        final List<ContentValues> inserted = new ArrayList<>();
        final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            files.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + files.size()));
            // The URI ends in the new file's index. The first insert returns <uri>/0, which
            // openFile parses back.
            return Uri.withAppendedPath(uri, String.valueOf(files.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is opened write-only and made if missing. A last segment that is not one of
            // insert's indices throws, from parseInt or from get.
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment())),
                    ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Query, type, delete and update do nothing in this provider: they answer null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void saveGamePageShotSavesAPictureOfTheGameScreen() throws Exception {
        MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // One opaque colour fills the screen, so the centre pixel of the saved picture can be
        // compared exactly.
        game.getWindow().getDecorView().setBackgroundColor(0xFF336699);

        SaveAccountInfoUtil.saveGamePageShot(game);

        assertEquals(1, media.inserted.size());
        assertEquals("Pictures/Account", media.inserted.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(media.inserted.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("belrevex_account_message_"));
        byte[] png = Files.readAllBytes(media.files.get(0).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        View decor = game.getWindow().getDecorView();
        // The same width as the decor view shows the whole screen was drawn at its own size, not
        // scaled.
        assertEquals(decor.getWidth(), saved.getWidth());
        assertEquals(0xFF336699, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals("The picture was saved.", ShadowToast.getTextOfLatestToast());
    }
}
