/*
 * Checks how DownloadedFilesHandler moves received files from a temp download folder into the
 * download folder. Files already present force renamed copies, and partial files and sync state
 * must stay behind. cleanup returns something whose get() the test waits on. cleanupSubdirectory
 * is checked on the temp root.
 */
package com.brinodex.shoot.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesHandlerTest {

    @Test
    public void relocationMovesFinishedFilesOnlyRenamesMovAndNeverOverwrites() throws Exception {
        File temp = new File(Utils.getTempDownloadDir("s1"));
        File shoot = new File(Utils.getDownloadDir());
        // These existing files in the download folder force the incoming files to take new names.
        write(new File(shoot, "IMG.jpg"), "old");
        write(new File(shoot, "clip.MOV.mp4"), "old clip");
        write(new File(temp, "IMG.jpg"), "new");
        write(new File(temp, "clip.MOV"), "new clip");
        // A partial file named .!sync and the .sync state are not finished files, so they must not
        // move.
        write(new File(temp, "next.jpg.!sync"), "part");
        write(new File(temp, ".sync/state"), "state");
        final AtomicInteger unsupportedVideoCalls = new AtomicInteger();

        // With true, only finished files move and the temp folder stays. With false (below), the
        // temp folder is removed. The Runnable runs once, for the one .MOV file.
        DownloadedFilesHandler.cleanup(temp, true, null, new Runnable() {
            @Override
            public void run() {
                unsupportedVideoCalls.incrementAndGet();
            }
        }).get();

        assertEquals(1, unsupportedVideoCalls.get());
        assertEquals("old", read(new File(shoot, "IMG.jpg")));
        // IMG.jpg is taken, so the new file becomes IMG(1).jpg and the old one keeps its content.
        assertEquals("new", read(new File(shoot, "IMG(1).jpg")));
        // clip.MOV gets .mp4 appended; clip.MOV.mp4 already exists, so the moved file becomes
        // clip(1).MOV.mp4.
        assertEquals("new clip", read(new File(shoot, "clip(1).MOV.mp4")));
        // Four files: the two old ones and the two moved ones.
        assertEquals(4, shoot.list().length);
        assertTrue(new File(temp, "next.jpg.!sync").exists());
        assertTrue(new File(temp, ".sync/state").exists());

        DownloadedFilesHandler.cleanup(temp, false, null, null).get();
        assertFalse(temp.exists());
        // The second call removes the temp folder and adds nothing to the download folder.
        assertEquals(4, shoot.list().length);
    }

    @Test
    public void cleaningSubdirectoriesEmptiesEachSubdirectoryAndLeavesTheRootAndItsFiles() throws Exception {
        File root = new File(Utils.getTempDownloadRootDir());
        write(new File(root, "s2/IMG.jpg"), "received");
        write(new File(root, "note.txt"), "root");

        // s2's file moves to the download folder and s2 is removed, while note.txt in the root
        // stays.
        DownloadedFilesHandler.cleanupSubdirectory(root);

        assertFalse(new File(root, "s2").exists());
        assertEquals("received", read(new File(Utils.getDownloadDir(), "IMG.jpg")));
        assertEquals("root", read(new File(root, "note.txt")));
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
