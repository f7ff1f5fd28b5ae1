/*
 * Checks the player's two ways of listing local songs: a scan of files on external storage and a
 * query of MediaStore's audio table. Both are expected to drop songs below a size floor. The audio
 * helper writes files of exact sizes and registers their durations with Robolectric's metadata
 * shadow, so the scanner can read both a length and a duration. MediaRows answers queries for the
 * media authority with whatever cursor the test puts in its static field. The second test also
 * checks titles with several dots, and that repeated recursive scans do not add to each other's
 * results.
 */
package com.lannoro.vis.applications.eagvisplayer;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;

import com.lannoro.vis.applications.eagvisplayer.model.MusicLocalData;
import com.lannoro.vis.applications.eagvisplayer.utils.FolderFileScanner;
import com.lannoro.vis.applications.resources.model.MusicIo;
import com.lannoro.vis.car.EagvisApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

/** The local music scans: storage folders and MediaStore, each with the 800 KB floor. */
@RunWith(RobolectricTestRunner.class)
public class MusicScanTest {

    /** MediaStore's audio table as the "media" provider answers it. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself, so the test sets the cursor
         * before registering it. Every query then gets this same cursor, whatever its projection,
         * selection or order.
         */
        static Cursor rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * setLength gives the file an exact size without writing any content. The duration is
     * registered under the absolute path, so a retriever given that path reports it. A null
     * duration registers nothing, which leaves the file with no readable duration.
     */
    private static File audio(File dir, String name, long length, String durationMs) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        if (durationMs != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        return file;
    }

    @Test
    public void foldersAndMediaStoreListTitleArtistDuration() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File song = audio(root, "Singer-Song.mp3", 1024 * 1024, "185000");
        // 900 KB is 921,600 bytes, above 800 × 1024 = 819,200, so this song in a subfolder is
        // expected to be listed.
        audio(new File(root, "Music/Live"), "Band-Live.flac", 900 * 1024, "240000");
        // 100 KB is below the floor, so this song is expected to be dropped even though it has a
        // duration.
        audio(root, "Jingle-Short.mp3", 100 * 1024, "3000");
        // The test expects this file left out although its 1 MB size and its duration both
        // qualify, so it is its place under EAGVIS/Temp that excludes it.
        audio(new File(root, "EAGVIS/Temp"), "Peer-Stream.wav", 1024 * 1024, "60000");
        // Has no duration and a .txt name, so it is expected to be left out.
        audio(root, "notes.txt", 1024 * 1024, null);

        ArrayList<MusicIo> scanned = FolderFileScanner.scanFilesWithNoRecursion();
        // Only Singer-Song and Band-Live remain, and the file at the root comes before the one in
        // the subfolder.
        assertEquals(2, scanned.size());
        MusicIo first = scanned.get(0);
        assertEquals("Singer-Song.mp3", first.getTitle());
        // The artist is the part of the file name before the hyphen; the time is the registered
        // duration string, unchanged.
        assertEquals("Singer", first.getArtist());
        assertEquals("185000", first.getTime());
        assertEquals(song.getAbsolutePath(), first.getUrl());
        assertEquals("Band", scanned.get(1).getArtist());
        assertEquals("240000", scanned.get(1).getTime());

        // The two rows match the root files: a 1 MB song and a 100 KB jingle. Only the first is
        // expected back, so the same floor applies to MediaStore results.
        MatrixCursor rows = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ALBUM, Media.ALBUM_ID,
                Media.ARTIST, Media.DATA, Media.DURATION, Media.SIZE});
        rows.addRow(new Object[]{7, "Song", "Album", 3, "Singer", song.getAbsolutePath(), 185000, 1024 * 1024});
        rows.addRow(new Object[]{8, "Jingle", "Ads", 4, "Jingle", root + "/Jingle-Short.mp3", 3000, 100 * 1024});
        MediaRows.rows = rows;
        // Registering under the authority of EXTERNAL_CONTENT_URI sends MusicLocalData's audio
        // query to MediaRows.
        Robolectric.buildContentProvider(MediaRows.class).create(Media.EXTERNAL_CONTENT_URI.getAuthority());

        ArrayList<MusicIo> store = new MusicLocalData(EagvisApplication.getInstance()).scanAllAudioFiles();
        assertEquals(1, store.size());
        // The id comes from _ID and the title from TITLE ("Song"), not from the file name as in
        // the folder scan.
        assertEquals(7, store.get(0).getId());
        assertEquals("Song", store.get(0).getTitle());
        assertEquals("Singer", store.get(0).getArtist());
        assertEquals("185000", store.get(0).getTime());
    }

    @Test
    public void foldersSkipUnreadableSongsTakeLastDotAndStartAfresh() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        // The title keeps the inner dots of "Live.At.Home.mp3", so only the text after the last
        // dot is treated as the extension.
        audio(root, "Live.At.Home.mp3", 1024 * 1024, "200000");
        // No duration is registered, so the non-recursive scan is expected to skip this file.
        audio(root, "No-Duration.mp3", 1024 * 1024, null);
        audio(new File(root, "Music"), "Best.Of.flac", 900 * 1024, "240000");

        ArrayList<String> titles = new ArrayList<>();
        for (MusicIo music : FolderFileScanner.scanFilesWithNoRecursion()) titles.add(music.getTitle());
        assertEquals(Arrays.asList("Live.At.Home.mp3", "Best.Of.flac"), titles);

        // The recursive scan counts all three files, the one without a duration included. The
        // second call also returns 3, not 6, so each call starts from an empty list instead of
        // adding to the last one.
        assertEquals(3, FolderFileScanner.scanFilesWithRecursion(root.getPath()).size());
        assertEquals(3, FolderFileScanner.scanFilesWithRecursion(root.getPath()).size());
    }
}
