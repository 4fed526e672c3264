package com.brinodex.shoot.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store (the "media" authority), which Robolectric does not have.
 * A query of MediaStore.Files gets one row per photo or video file found under external storage,
 * as the device's media scanner would have them: _id, _data (absolute path), datetaken (the file's
 * time), media_type (image or video, by extension) and _size, in the asked projection and sort
 * order. The store holds nothing but photos and videos, which is what the app's selection asks
 * for. Other tables (video thumbnails) are empty, so videos have no thumbnail.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "m4v");

    /** Registers the stand-in under the "media" authority, as the device has its media store. */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Copies the photos and videos of a folder into external storage's DCIM/Camera, keeping their
     * file times, so the gallery shows them. Returns the copies.
     */
    public static List<File> copyMedia(File folder) {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        List<File> copies = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("no such folder: " + folder);
        }
        for (File file : files) {
            if (mediaType(file) != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
                File copy = new File(camera, file.getName());
                try {
                    Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.COPY_ATTRIBUTES);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                copies.add(copy);
            }
        }
        return copies;
    }

    static int mediaType(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (IMAGES.contains(extension)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return VIDEOS.contains(extension) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String[] columns = projection != null ? projection : new String[] {
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!uri.getPathSegments().contains("file")) {
            return cursor;
        }
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = column(columns[c], i + 1, file);
            }
            rows.add(row);
        }
        sort(rows, columns, sortOrder);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Walks a folder the way the media scanner does: hidden files and folders are left out. */
    private static void scan(File folder, List<File> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, found);
            } else if (mediaType(file) != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
                found.add(file);
            }
        }
    }

    private static Object column(String name, long id, File file) {
        switch (name) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.DATE_TAKEN:
                return file.lastModified();
            case MediaStore.Files.FileColumns.MEDIA_TYPE:
                return mediaType(file);
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            default:
                return null;
        }
    }

    /** Sorts by "column [ASC|DESC]"; no order keeps the rows as found. */
    private static void sort(List<Object[]> rows, String[] columns, String sortOrder) {
        if (sortOrder == null) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        final int index = Arrays.asList(columns).indexOf(parts[0]);
        if (index < 0) {
            return;
        }
        Comparator<Object[]> byColumn = new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return ((Comparable) a[index]).compareTo(b[index]);
            }
        };
        boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
        Collections.sort(rows, descending ? Collections.reverseOrder(byColumn) : byColumn);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }
}
