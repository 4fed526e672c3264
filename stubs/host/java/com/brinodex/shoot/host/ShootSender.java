package com.brinodex.shoot.host;

import android.os.Bundle;
import android.os.Environment;

import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.SyncFolder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sending device when the receive start has no link to scan: a second app
 * instance, in a JVM of its own as another device would be, that shares files through its own
 * ShootService (MessengerManager.syncFiles) over the core stand-in's exchange folder and writes
 * the btshoot:// link of its core's secret to a file. (The receive screen deletes every folder of
 * its own instance before it downloads, so the receiving instance cannot be the sender.) It
 * shares the files of a folder (-Dshoot.media), else a photo and a .MOV clip it makes, and keeps
 * sharing until the link file is deleted, then deletes its folder as a closed send screen does.
 * Its output goes to target/shoot-sender.log.
 */
@RunWith(RobolectricTestRunner.class)
public class ShootSender {

    private static Process process;
    private static File linkFile;

    /**
     * Starts the sending instance on the files of the folder media (null: files it makes) and
     * returns its link once it shares.
     */
    public static String start(String media) throws Exception {
        linkFile = new File(System.getProperty("java.io.tmpdir"), "shoot-link-" + System.nanoTime());
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("shoot.") || name.startsWith("robolectric.")) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        if (media != null) {
            command.add("-Dshoot.media=" + media);
        }
        command.add("-Dshoot.linkFile=" + linkFile);
        command.add("-Djava.awt.headless=true");
        command.add(JUnitCore.class.getName());
        command.add(ShootSender.class.getName());
        File log = new File("target/shoot-sender.log");
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        while (!linkFile.exists()) {
            if (!process.isAlive()) {
                throw new IllegalStateException("the sender ended, see " + log.getAbsolutePath());
            }
            Thread.sleep(100);
        }
        return new String(Files.readAllBytes(linkFile.toPath()), StandardCharsets.UTF_8);
    }

    /** Ends the sending instance: it stops sharing and exits. */
    public static void stop() throws InterruptedException {
        linkFile.delete();
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            process.destroy();
        }
    }

    @Test
    public void share() throws Exception {
        ShootHost.install();
        MessengerManager.getInstance().startAndBindService();
        final AtomicReference<SyncFolder> folder = new AtomicReference<>();
        final AtomicReference<Bundle> deleted = new AtomicReference<>();
        MessengerManager.getInstance().syncFiles(files(), new MessengerManager.BundleRunnable() {
            @Override
            public void run(Bundle bundle) {
                folder.set((SyncFolder) bundle.getParcelable("folder"));
            }
        });
        ShootHost.idleUntil(60000, () -> folder.get() != null);
        final File link = new File(System.getProperty("shoot.linkFile"));
        File written = new File(link.getPath() + ".tmp");
        Files.write(written.toPath(), ("btshoot://" + folder.get().getSecret()).getBytes(StandardCharsets.UTF_8));
        written.renameTo(link);
        System.out.println("sharing btshoot://" + folder.get().getSecret());
        ShootHost.idleUntil(TimeUnit.MINUTES.toMillis(30), () -> !link.exists());
        // The sending screen closes: its folder is deleted, so the share leaves the exchange.
        MessengerManager.getInstance().deleteFolder(folder.get(), new MessengerManager.BundleRunnable() {
            @Override
            public void run(Bundle bundle) {
                deleted.set(bundle);
            }
        });
        ShootHost.idleUntil(10000, () -> deleted.get() != null);
    }

    private static ArrayList<String> files() throws IOException {
        ArrayList<String> files = new ArrayList<>();
        String media = System.getProperty("shoot.media");
        if (media != null) {
            for (File file : new File(media).listFiles()) {
                if (file.isFile()) {
                    files.add(file.getAbsolutePath());
                }
            }
            return files;
        }
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, (x * 255 / 640) << 16 | (y * 255 / 480) << 8 | 160);
            }
        }
        File photo = new File(camera, "IMG_0001.jpg");
        ImageIO.write(image, "jpg", photo);
        files.add(photo.getPath());
        File clip = new File(camera, "CLIP_0001.MOV");
        byte[] bytes = new byte[3 * 1024 * 1024];
        new Random(1).nextBytes(bytes);
        try (OutputStream out = new FileOutputStream(clip)) {
            out.write(bytes);
        }
        files.add(clip.getPath());
        return files;
    }
}
