package com.brinodex.shoot.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.activity.ShootGallery;
import com.brinodex.shoot.app.activity.ShootSendReceiveActivity;
import com.brinodex.shoot.app.activity.ShootSplashActivity;
import com.brinodex.shoot.app.fragment.GalleryBaseFragment;
import com.brinodex.shoot.app.provider.MediaFilesProvider;
import com.brinodex.shoot.app.provider.PhotoFilesProvider;
import com.brinodex.shoot.app.provider.VideoFilesProvider;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.ShootService;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Host side of the app under Robolectric: plays the parts that Android itself plays on a device
 * and Robolectric does not (creating and binding the app's own ShootService, the storage's
 * stats), lets time pass on the loopers, follows the activities the app starts and writes
 * screenshots. Used by the start (ShootStart) and by the tests.
 */
public final class ShootHost {

    /** Free space the host reports for external storage: 4 GB in 4096-byte blocks. */
    public static final int STORAGE_BLOCKS = 1024 * 1024;

    private ShootHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the app as in a new process: its singletons are dropped, since Robolectric keeps
     * static fields from one test to the next. Then creates ShootService the way Android would on
     * the first bindService, and hands its binder to every bind of the app's own service intent.
     */
    public static ShootService install() {
        for (Class<?> singleton : new Class<?>[] {MessengerManager.class, MediaFilesProvider.class,
                PhotoFilesProvider.class, VideoFilesProvider.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Application app = app();
        Intent intent = new Intent(app, ShootService.class);
        ShootService service = Robolectric.buildService(ShootService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ShootService.class), service.onBind(intent));
        setFreeStorage(STORAGE_BLOCKS);
        MediaStoreProvider.register();
        return service;
    }

    public static void setFreeStorage(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), STORAGE_BLOCKS, blocks, blocks);
    }

    /**
     * Lets the given time pass on the main looper, in small steps with short real pauses, so the
     * service's threads, timers and Picasso's batching get their turn too.
     */
    public static void idle(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long passed = 0; passed < millis; passed += 100) {
            main.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        main.idle();
    }

    /** Idles until the condition holds, at most the given time; returns whether it held. */
    public static boolean idleUntil(long millis, java.util.function.BooleanSupplier condition) {
        for (long passed = 0; passed < millis; passed += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(100);
        }
        return condition.getAsBoolean();
    }

    /** Starts the manifest's launcher activity, the splash, as Android's launcher would. */
    public static ShootSplashActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(ShootSplashActivity.class, launch);
    }

    /** Launches the app and lets the splash's 2 s pass; hands back the home screen it opened. */
    public static ActivityController<ShootSendReceiveActivity> launchHome() {
        ShootSplashActivity splash = launch();
        idle(2000);
        ActivityController<ShootSendReceiveActivity> home = Robolectric.buildActivity(
                ShootSendReceiveActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle(200);
        return home;
    }

    /** The gallery fragment of a tab (pager position). */
    public static GalleryBaseFragment galleryTab(ShootGallery gallery, int tab) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == tab) {
                return (GalleryBaseFragment) fragment;
            }
        }
        return null;
    }

    /** The item cells of a gallery tab's list, in the order shown. */
    public static List<View> cells(ShootGallery gallery, int tab) {
        ListView list = galleryTab(gallery, tab).getListView();
        List<View> cells = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int id : new int[] {R.id.galleryItem1, R.id.galleryItem2, R.id.galleryItem3}) {
                View cell = list.getChildAt(row).findViewById(id);
                if (cell != null && !Integer.valueOf(-1).equals(cell.getTag())) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /** A button of a ShootDialog, in the order the screen added them. */
    public static View dialogButton(Dialog dialog, int index) {
        return ((ViewGroup) dialog.findViewById(R.id.buttons_containers)).getChildAt(index);
    }

    /** Starts the activity that the given one asked for, as Android would, and shows it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        idle(200);
        return controller.get();
    }

    /** Writes a PNG of the activity's window, and of a dialog shown over it, to target/screens. */
    public static File screenshot(Activity activity, String name) {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    public static File screenshot(Dialog dialog, String name) {
        return screenshot(dialog.getWindow().getDecorView(), name);
    }

    public static File screenshot(View view, String name) {
        File file = new File(System.getProperty("shoot.screens", "target/screens"), name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("screen: " + file.getAbsolutePath());
        return file;
    }

    /**
     * The text of the QR code a bitmap shows, read with zxing. The bitmap is the code alone, as the
     * app draws it; without the PURE_BARCODE hint zxing misses about one code in 200 of these.
     */
    public static String readQRCode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
