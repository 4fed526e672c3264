/*
 * Moves transferred files out of a staging directory into the download directory, or deletes them,
 * on a fixed pool of two threads. cleanup queues one task and returns its Future, while
 * cleanupSubdirectory queues a task per subdirectory and waits for each to finish. Each task runs
 * an optional hook, reports .MOV files through a second hook, then walks the directory.
 * Relocatable entries are moved under a conflict-free name and announced to the media scanner.
 * Non-relocatable ones are deleted only when relocation is off, and finally the emptied directory
 * is removed.
 */
package com.brinodex.shoot.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadedFilesHandler {
    private static final String TAG = DownloadedFilesHandler.class.getSimpleName();
    private static final String RENAMED_MOV_FILE_EXTENSION = ".MOV.mp4";
    private static final int THREAD_POOL_SIZE = 2;
    private static HashSet<String> nonRelocatableDirectories = new HashSet<String>();
    private static HashSet<String> nonRelocatableFileExtensions = new HashSet<String>();
    /**
     * Shared by all callers, so at most two cleanups run at once and further ones wait in the
     * pool's queue.
     */
    static final ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    static {
        // Add directories and file extensions which should not be moved out of the Downloads directory
        nonRelocatableDirectories.add(".sync");
        // Entries matching these sets stay out of the download directory. They are deleted when
        // relocation is off and otherwise left in place, which keeps their parent directory from
        // being deleted.
        nonRelocatableFileExtensions.add("!sync");
    }

    /*
     * Synchronously clean up the downloads directory that people will be able to see outside of Shoot
     */
    public static void cleanupSubdirectory(final File srcDir) {
        // Only subdirectories are processed. Plain files directly in srcDir, and srcDir itself,
        // are left alone.
        File[] files = srcDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                try {
                    // get() blocks until that subdirectory is done, so subdirectories are cleaned
                    // one after another. Relocation is off, so their non-relocatable entries are
                    // deleted.
                    executor.submit(new CleanupThread(f, false, null, null)).get();
                } catch (InterruptedException e) {
                    Log.e("InterruptedException occurred during cleanup: ", e.getMessage());
                } catch (ExecutionException e) {
                    Log.e("ExecutionException occurred during cleanup: ", e.getMessage());
                }
            }
        }
    }

    /*
     * Asynchronously clean up the directory that people will be able to see outside of Shoot.
     * Relocatable files are moved to the download directory.
     * Without relocate file the remaining non-relocatable files are deleted as well.
     */
    public static Future cleanup(final File srcDir, final boolean relocateFile, final Runnable beforeCleanup, final Runnable unsupportedVideoRunnable) {
        Log.d(TAG, "submit cleanup");
        final CleanupThread cleanupThread = new CleanupThread(srcDir, relocateFile, beforeCleanup, unsupportedVideoRunnable);
        // Returned without waiting. A caller that needs the result calls get() on the Future,
        // which also rethrows any exception from run().
        return executor.submit(cleanupThread);
    }
    /*
     * Actual clean up method executed in a different thread
     */
    private static class CleanupThread implements Runnable {
        private final File srcDir;
        private final boolean relocateFile;
        private final Runnable beforeCleanup;
        private final Runnable unsupportedVideoRunnable;

        /**
         * Get srcDir in submitted cleanup Task.
         * 
         * @return srcDir
         */
        public File getSrcDir() {
            return srcDir;
        }

        public CleanupThread(final File srcDir, final boolean relocate, final Runnable beforeCleanup, final Runnable unsupportedVideoRunnable) {
            super();
            this.srcDir = srcDir;
            this.relocateFile = relocate;
            this.beforeCleanup = beforeCleanup;
            this.unsupportedVideoRunnable = unsupportedVideoRunnable;
        }

        @Override
        public void run() {
            // The order matters: the .MOV check must run before cleanupDirectory, which moves
            // those files away and renames them to .MOV.mp4.
            if (beforeCleanup != null) {
                Log.d(TAG, "run before cleanup");
                beforeCleanup.run();
            }
            if (unsupportedVideoRunnable != null && hasUnsupportedTransferredFiles(srcDir)) {
                Log.d(TAG, "unsupported .mov video files were transferred");
                unsupportedVideoRunnable.run();
            }
            cleanupDirectory(srcDir, this.relocateFile);
        }

        /**
         * Two tasks count as equal when they share a srcDir, whatever their flags or hooks.
         * hashCode below agrees with this.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            CleanupThread that = (CleanupThread) o;

            if (srcDir != null ? !srcDir.equals(that.srcDir) : that.srcDir != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return srcDir != null ? srcDir.hashCode() : 0;
        }
    }

    /*
     * Move a file to destFile. If a context is given, ask the media scanner to index the moved file.
     * Synchronized, so two cleanups on the pool never pick the same free name.
     */
    private static synchronized void relocateFile(final File srcFile, final File destFile, final Context appContext) {
        if (srcFile.isFile()) {
            // Parent directories are created first, because renameTo fails if the target directory
            // is missing.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            final File finalDestFile = generateDestFile(destFile);

            // A failed rename is only logged and the source file stays in place, so the later
            // delete of its directory also fails.
            if (!srcFile.renameTo(finalDestFile)) {
                Log.e(TAG, "unable to relocate file " + srcFile.getPath() + " to " + finalDestFile.getPath());
            } else if (appContext != null) {
                Log.v(TAG, "relocation completed " + finalDestFile.getName());
                Uri videoFileURI = Uri.fromFile(finalDestFile);
                // Create the file in the gallery DB
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoFileURI);
                appContext.sendBroadcast(scanFileIntent);
            }
        }
    }

    private static boolean cleanupDirectory(final File rootDir, final boolean relocateFile) {
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (supportsRelocation(f)) {
                        // A relocatable subdirectory is emptied recursively, so nested files are
                        // flattened into the download directory. relocateFile then ignores the
                        // directory itself because it is not a file. Example: stage/a/b.jpg ends
                        // up as Download/b.jpg.
                        if (f.isDirectory()) {
                            cleanupDirectory(f, relocateFile);
                        }
                        // A .MOV name gets .mp4 appended here, so clip.MOV is moved as
                        // clip.MOV.mp4.
                        File destFile = new File(Utils.getDownloadDir(), appendMp4FileExtensionIfNecessary(f.getName()));
                        DownloadedFilesHandler.relocateFile(f, destFile, Utils.getAppContext());
                    } else if (!relocateFile) {
                        // Delete non-relocatable entries
                        if (f.isDirectory()) {
                            DownloadedFilesHandler.deleteDirectory(f);
                        } else {
                            Log.d(TAG, "delete file " + f.getPath());
                            f.delete();
                        }
                    }
                }
            }
        }
        // File.delete does not remove a non-empty directory, so this returns false whenever
        // anything was left behind or failed to move.
        return rootDir.delete();
    }

    private static boolean hasUnsupportedTransferredFiles(final File rootDir) {
        boolean hasUnsupportedVideos = false;
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Only the top level is scanned, and the match is case-sensitive: clip.MOV
                    // counts, clip.mov does not.
                    if (f.getName().endsWith(".MOV")) {
                        hasUnsupportedVideos = true;
                        break;
                    }
                }
            }
        }
        return hasUnsupportedVideos;
    }

    private static String appendMp4FileExtensionIfNecessary(String fileName) {
        if (fileName.endsWith(".MOV")) {
            return fileName + ".mp4";
        }
        return fileName;
    }

    /**
     * Recursive delete that ignores individual failures. The result only says whether rootDir
     * itself was removed.
     */
    private static boolean deleteDirectory(final File rootDir) {
        if (rootDir.exists()) {
            File[] files = rootDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteDirectory(f);
                    } else {
                        Log.d(TAG, "delete file " + f.getPath());
                        f.delete();
                    }
                }
            }
        }
        return rootDir.delete();
    }

    /*
     * Return false for a directory named '.sync' or a file with the extension '!sync', else return true.
     */
    private static boolean supportsRelocation(final File file) {
        String fileName = file.getName();
        boolean supportsRelocation = true;
        if (file.isDirectory() && nonRelocatableDirectories.contains(fileName)) {
            supportsRelocation = false;
        } else {
            String fileExtension = "";
            // A leading dot does not start an extension: for .sync as a file, i is 0, the
            // extension stays empty and the file is relocatable. For clip.!sync, i is 4 and the
            // extension is !sync.
            int i = fileName.lastIndexOf('.');
            if (i > 0) {
                fileExtension = fileName.substring(i + 1);
            }
            if (nonRelocatableFileExtensions.contains(fileExtension)) {
                supportsRelocation = false;
            }
        }
        return supportsRelocation;
    }

    /**
     * Check destination for possible duplicate name conflict (same name, not same file)
     * 
     * If so add '(X)' marker before the extension where X = number of duplicate. ie. IMG_0001(1).jpg
     * 
     */
    private static File generateDestFile(File destinationFile) {
        String generatedFileName = destinationFile.getName();
        // Only an existing name starts the numbered search. A free name is kept as is, apart from
        // the .mp4 suffix below.
        if (destinationFile.exists()) {
            generatedFileName = resolveNameConflictDestFile(destinationFile, 1);
        }
        // The .mp4 suffix is appended again here for names still ending in .MOV. Names from
        // cleanupDirectory already end in .MOV.mp4 and pass through unchanged.
        return new File(destinationFile.getParent(), appendMp4FileExtensionIfNecessary(generatedFileName));
    }

    private static String resolveNameConflictDestFile(File destinationFile, int copyCounter) {
        String destinationFileName = destinationFile.getName();
        String suffix = "(" + copyCounter + ")";
        int extensionIndex = getExtensionStart(destinationFileName);
        StringBuilder destinationBuilder = new StringBuilder(destinationFileName);

        // Example: with IMG_0001.jpg and IMG_0001(1).jpg both present, the counter reaches 2 and
        // gives IMG_0001(2).jpg. A name without a dot gets the suffix at the end, such as
        // README(1).
        if (extensionIndex != -1) { // file has extension
            destinationBuilder = destinationBuilder.insert(extensionIndex, suffix);
        } else {
            // the file does not have extension
            destinationBuilder = destinationBuilder.append(suffix);
        }
        destinationFileName = destinationBuilder.toString();
        File duplicateDstFile = new File(destinationFile.getParent(), destinationFileName);
        if (duplicateDstFile.exists()) {
            // Each retry starts again from the original name with the next counter, so suffixes
            // never stack into (1)(2).
            destinationFileName = resolveNameConflictDestFile(destinationFile, copyCounter + 1);
        }

        return destinationFileName;
    }

    private static int getExtensionStart(String destinationFileName) {
        int extensionIndex;
        // renamed .MOV files keep ".MOV.mp4" together as their extension
        if (destinationFileName.endsWith(RENAMED_MOV_FILE_EXTENSION)) {
            extensionIndex = destinationFileName.lastIndexOf(RENAMED_MOV_FILE_EXTENSION);
        } else {
            extensionIndex = destinationFileName.lastIndexOf(".");
        }

        return extensionIndex;
    }
}
