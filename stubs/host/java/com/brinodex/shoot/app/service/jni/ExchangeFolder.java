/*
 * Part of the stand-in for the native sync core (see ShadowShootJni): a shared folder in the
 * exchange folder that the app instances on this machine share. The system property
 * "shoot.exchange" names the exchange (default <java.io.tmpdir>/shoot-exchange). A shared folder is
 * its subfolder named after the secret, holding "files" (the owner and the list of files) and one
 * progress record "<peer id>.peer" per receiver.
 */
package com.brinodex.shoot.app.service.jni;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@DoNotInstrument
class ExchangeFolder {

    static final String LIST = "files";
    static final String RECORD = ".peer";

    final String secret;
    final File dir;
    String ownerId;
    int totalFiles;
    long totalSize;
    String[] paths;
    long[] sizes;

    private ExchangeFolder(String secret) {
        this.secret = secret;
        String tmp = System.getProperty("java.io.tmpdir");
        dir = new File(System.getProperty("shoot.exchange", new File(tmp, "shoot-exchange").getPath()), secret);
    }

    /**
     * A new shared folder listing files with their current sizes.
     */
    static ExchangeFolder share(String secret, String ownerId, String[] files) {
        ExchangeFolder folder = new ExchangeFolder(secret);
        Properties list = new Properties();
        list.setProperty("owner", ownerId);
        list.setProperty("count", String.valueOf(files.length));
        for (int i = 0; i < files.length; i++) {
            list.setProperty("path." + i, files[i]);
            list.setProperty("size." + i, String.valueOf(new File(files[i]).length()));
        }
        folder.dir.mkdirs();
        write(new File(folder.dir, LIST), list);
        folder.read(list);
        return folder;
    }

    /**
     * The shared folder of that secret, or null when nobody shares it.
     */
    static ExchangeFolder join(String secret) {
        ExchangeFolder folder = new ExchangeFolder(secret);
        Properties list = read(new File(folder.dir, LIST));
        if (list == null) {
            return null;
        }
        folder.read(list);
        return folder;
    }

    private void read(Properties list) {
        ownerId = list.getProperty("owner");
        totalFiles = Integer.parseInt(list.getProperty("count"));
        paths = new String[totalFiles];
        sizes = new long[totalFiles];
        for (int i = 0; i < totalFiles; i++) {
            paths[i] = list.getProperty("path." + i);
            sizes[i] = Long.parseLong(list.getProperty("size." + i));
            totalSize += sizes[i];
        }
    }

    boolean isShared() {
        return new File(dir, LIST).exists();
    }

    List<Record> records() {
        List<Record> records = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                Properties properties = f.getName().endsWith(RECORD) ? read(f) : null;
                if (properties != null) {
                    records.add(new Record(properties));
                }
            }
        }
        return records;
    }

    void writeRecord(Record record) {
        write(new File(dir, record.peerId + RECORD), record.properties());
    }

    /**
     * Leaves the exchange: the list goes first, so receivers see the folder gone at once.
     */
    void withdraw() {
        new File(dir, LIST).delete();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    static Properties read(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties;
    }

    /**
     * Written aside and renamed, so a reader in another run never sees half a file. Fails
     * silently when the folder is gone.
     */
    static void write(File file, Properties properties) {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            properties.store(out, null);
        } catch (IOException e) {
            return;
        }
        tmp.renameTo(file);
    }

    /**
     * One receiver's progress on a shared folder.
     */
    @DoNotInstrument
    static class Record {
        String peerId;
        long received;
        int files;
        boolean started;
        boolean finished;
        boolean active;

        Record(String peerId) {
            this.peerId = peerId;
        }

        Record(Properties p) {
            peerId = p.getProperty("peer");
            received = Long.parseLong(p.getProperty("received"));
            files = Integer.parseInt(p.getProperty("files"));
            started = Boolean.parseBoolean(p.getProperty("started"));
            finished = Boolean.parseBoolean(p.getProperty("finished"));
            active = Boolean.parseBoolean(p.getProperty("active"));
        }

        Properties properties() {
            Properties p = new Properties();
            p.setProperty("peer", peerId);
            p.setProperty("received", String.valueOf(received));
            p.setProperty("files", String.valueOf(files));
            p.setProperty("started", String.valueOf(started));
            p.setProperty("finished", String.valueOf(finished));
            p.setProperty("active", String.valueOf(active));
            return p;
        }
    }
}
