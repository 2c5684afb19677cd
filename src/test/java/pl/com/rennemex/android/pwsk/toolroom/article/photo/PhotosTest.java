/*
 * Robolectric tests of item photos: taking a picture from an item's preview or from its album, the
 * row kept in article_photos and the file in the app's external files directory, upload and
 * removal at the next sync, and rotating and deleting in the album. Before each test, start
 * launches a StubServer, writes a small JPEG to a temporary file, publishes its path through a
 * system property and grants the camera permission; stop undoes all three. openItem and
 * takePicture are static helpers built on ArticlesTest's list helpers, and photoUri reads stored
 * URIs for item ref 3 straight from the database. Each step polls with AppStart.idleUntil until
 * the expected state appears.
 */
package pl.com.rennemex.android.pwsk.toolroom.article.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.count;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.filter;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.openList;
import static pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest.swipe;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import pl.com.rennemex.android.pwsk.PwskSoundPoolManager;
import pl.com.rennemex.android.pwsk.toolroom.AppStart;
import pl.com.rennemex.android.pwsk.toolroom.MainActivity;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.SyncActivity;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlePreviewActivity;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesListActivity;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticlesTest;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * A new server is started for each test and stopped after it; the sync test reads the photos
     * it received.
     */
    private StubServer server;
    /**
     * The first test expects the saved photo to hold exactly these bytes; deleteOnExit removes the
     * file only when the JVM ends, not after each test.
     */
    private File picture;

    @Before
    public void start() throws Exception {
        server = AppStart.startServer();
        // the picture the camera stand-in takes
        picture = File.createTempFile("picture", ".jpg");
        picture.deleteOnExit();
        // ImageIO encodes the 8 by 6 RGB image as a real JPEG, so the file is a decodable picture
        // rather than arbitrary bytes.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // System properties are JVM-wide, so stop clears this one again to keep the path from
        // reaching later tests.
        System.setProperty("stub.camera.picture", picture.getPath());
        // The permission is granted on the application before login, so it is already held when
        // the capture screen is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // activities with their own contexts, on a display, as Android makes them (the capture screen asks for its display)
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void stop() {
        // Both properties are cleared in teardown because they would otherwise stay set for every
        // following test in the same JVM.
        System.clearProperty("stub.camera.picture");
        System.clearProperty("robolectric.createActivityContexts");
        server.stop();
    }

    /** The item side of the non-serial card "Klucz płaski 13 mm" (item ref 3). */
    static ActivityController<ArticlePreviewActivity> openItem(MainActivity main) {
        // The articles list is filtered by "klucz" in its first field and the first row is swiped
        // right, which must start ArticlePreviewActivity; the controller is returned so callers
        // can pause and resume the preview.
        final ArticlesListActivity list = openList(main);
        filter(list, 0, "klucz");
        swipe(list, 0, ItemTouchHelper.RIGHT);
        return AppStart.next(list, ArticlePreviewActivity.class);
    }

    /** Takes a picture on the capture screen that from started. */
    static void takePicture(Activity from) {
        // AppStart.next takes the capture activity that from started; the take_photo click must
        // finish it, or the assertion fails.
        final PhotoCaptureActivity camera = AppStart.next(from, PhotoCaptureActivity.class).get();
        camera.findViewById(pl.com.rennemex.android.pwsk.R.id.take_photo).performClick();
        assertTrue(AppStart.idleUntil(camera::isFinishing));
        // The SoundPool is private to the PwskSoundPoolManager singleton, so it is read by
        // reflection to let its Robolectric shadow report whether the camera_shutter sound was
        // played.
        final SoundPool sounds = ReflectionHelpers.getField(PwskSoundPoolManager.getInstance(null), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(pl.com.rennemex.android.pwsk.R.raw.camera_shutter));
    }

    static String photoUri(int index) {
        // Rows are ordered by _id, so index 0 is the oldest photo of article ref 3; the caller
        // must pass an index below the number of stored photos.
        try (Cursor cursor = Database.getReadable().rawQuery("select aph_uri from article_photos where aph_article_ref=3 order by _id", null)) {
            cursor.moveToPosition(index);
            return cursor.getString(0);
        }
    }

    @Test
    public void takesPhotoOfItemAndUploadsItAtNextSync() throws Exception {
        final MainActivity main = AppStart.login("adam", "adam123");
        final ArticlePreviewActivity preview = openItem(main).get();
        // clickMenuItem returns true only when the activity handled the take-photo item.
        assertTrue(shadowOf(preview).clickMenuItem(R.id.action_take_photo));
        takePicture(preview);

        // The wait ends once exactly one photo row exists for item 3.
        assertTrue(AppStart.idleUntil(() -> count("select * from article_photos where aph_article_ref=3") == 1));
        // aph_uri holds a URI; its path is the saved file, which must sit directly in the external
        // files directory and match the temporary picture byte for byte.
        final File saved = new File(Uri.parse(photoUri(0)).getPath());
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null), saved.getParentFile());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved.toPath()));

        // Synchronization is started from the main screen and runs until the sync screen finishes.
        main.findViewById(R.id.app_menu_synchronization).performClick();
        final SyncActivity sync = AppStart.next(main, SyncActivity.class).get();
        assertTrue(AppStart.idleUntil(sync::isFinishing));
        // Exactly one photo reaches the server, named with the prefix narzprz-3- after the item
        // ref; the local row and the file must both be gone afterwards.
        assertEquals(1, server.getPhotos().size());
        assertTrue(server.getPhotos().get(0).getName().startsWith("narzprz-3-"));
        assertEquals(0, count("select * from article_photos"));
        assertFalse(saved.exists());
    }

    @Test
    public void browsesRotatesAndDeletesPhotos() throws Exception {
        final ActivityController<ArticlePreviewActivity> shown = openItem(AppStart.login("adam", "adam123"));
        final ArticlePreviewActivity preview = shown.get();
        // With no photo stored yet, the album entry is hidden.
        assertFalse(shadowOf(preview).getOptionsMenu().findItem(R.id.action_photo_album).isVisible());
        shadowOf(preview).clickMenuItem(R.id.action_take_photo);
        takePicture(preview);
        assertTrue(AppStart.idleUntil(() -> count("select * from article_photos") == 1));
        // The preview is paused and resumed before the menu is read again, so the visibility is
        // checked after onResume has run.
        shown.pause().resume();
        assertTrue(shadowOf(preview).getOptionsMenu().findItem(R.id.action_photo_album).isVisible());

        shadowOf(preview).clickMenuItem(R.id.action_photo_album);
        final ActivityController<PhotosListActivity> album = AppStart.next(preview, PhotosListActivity.class);
        final PhotosListActivity photos = album.get();
        // The album title begins with the photo count in brackets, here [1].
        assertTrue(AppStart.idleUntil(() -> photos.getTitle().toString().startsWith("[1]")));
        // another one from the album's own menu
        shadowOf(photos).clickMenuItem(R.id.action_take_photo);
        takePicture(photos);
        assertTrue(AppStart.idleUntil(() -> count("select * from article_photos") == 2));
        // Pausing and resuming the album is followed by a wait until its title reads [2], the
        // count including the second photo.
        album.pause().resume();
        assertTrue(AppStart.idleUntil(() -> photos.getTitle().toString().startsWith("[2]")));

        // a left swipe turns the picture by a quarter
        swipe(photos, 0, ItemTouchHelper.LEFT);
        AppStart.idle();
        final RecyclerView recycler = photos.findViewById(R.id.recycler);
        // One left swipe on the first row must leave its image view rotated by 90 degrees,
        // compared with zero tolerance.
        assertEquals(90f, recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(pl.com.rennemex.android.pwsk.R.id.photo_item).getRotation(), 0f);

        // a right swipe deletes it, with its file, once confirmed
        final File first = new File(Uri.parse(photoUri(0)).getPath());
        swipe(photos, 0, ItemTouchHelper.RIGHT);
        // The deletion is checked only after the confirmation: the title drops to [1], one row
        // remains and the file is gone.
        ArticlesTest.confirm();
        assertTrue(AppStart.idleUntil(() -> photos.getTitle().toString().startsWith("[1]")));
        assertEquals(1, count("select * from article_photos"));
        assertFalse(first.exists());
    }
}
