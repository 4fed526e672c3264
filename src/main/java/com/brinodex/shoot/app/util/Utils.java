/*
 * Holds app-wide static helpers built on state set by init: the application context, a root
 * directory for private files, and the device's accounts, read once. Directory getters build paths
 * under that root or under external storage and create the directory when it is asked for, so
 * callers can write at once. Other helpers read a media file's date, format byte counts with
 * localized units, collect e-mail account names, check free space in both download locations, and
 * delete all folders through MessengerManager before clearing temporary downloads. Several helpers
 * depend on init having run first.
 */
package com.brinodex.shoot.app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.service.SyncFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static final String PATH_SEPARATOR = "/";

    private static final String WORK_DIRECTORY = "/Work";

    private static final String CORE_DUMP_DIRECTORY = "/Dmp";

    private static final String TEMP_DIRECTORY = "/tmp";

    private static final String SHOOT_DIRECTORY = "/Shoot";

    private static final String TRIAL_DIRECTORY = "/.stb";

    /**
     * Fallback root on external storage, used when getFilesDir returns null.
     */
    private static final String DEFAULT_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + SHOOT_DIRECTORY;

    private static final int KB_SIZE = 1024;

    /**
     * getFileCreationDate tries these in order, and the first pattern that parses wins.
     */
    private static final String[] DATE_FORMATS = new String[] {
            // ISO 8601 format
            "yyyyMMdd'T'HHmmss.SSS'Z'",
            "yyyy MM dd"
    };

    private static Account[] accounts;

    private static Context context;

    private static String rootDir;

    /**
     * At most one decimal: 1.5 prints as 1.5 and 2.0 prints as 2.
     */
    private static final DecimalFormat df = new DecimalFormat("#.#");

    private Utils() {
        /* utility class */
    }

    public static void init(Context context) {
        Utils.context = context;
        File fileDir = context.getFilesDir();
        // rootDir always ends with a separator, whichever source it came from.
        rootDir = (fileDir == null ? DEFAULT_DIRECTORY : fileDir.getPath()) + PATH_SEPARATOR;
        new File(rootDir).mkdirs();
        // Accounts are read once here, so getUserEmails does not see accounts added later.
        accounts = AccountManager.get(context).getAccounts();
    }

    public static Context getAppContext() {
        return context;
    }

    public static String getWorkingDirectory() {
        // Built from rootDir, so it needs init to have run; before that the path starts with
        // "null". The core dump directory works the same way.
        File workDir = new File(rootDir + WORK_DIRECTORY);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        return workDir.getPath();
    }

    public static String getCoreDumpDirectory() {
        File workDir = new File(rootDir + CORE_DUMP_DIRECTORY);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        return workDir.getPath();
    }

    public static String getLogDirectory() {
        // A hidden directory on external storage, separate from rootDir; the temporary download
        // root sits inside it.
        File trial = new File(Environment.getExternalStorageDirectory().getPath() + TRIAL_DIRECTORY);
        if (!trial.exists()) { trial.mkdirs(); }
        return trial.getPath();
    }

    public static String getDownloadDir() {
        File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + SHOOT_DIRECTORY);

        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        return downloadDir.getPath();
    }

    public static String getTempDownloadRootDir() {

        File tmpDownloadRootDir = new File(getLogDirectory() + TEMP_DIRECTORY);

        if (!tmpDownloadRootDir.exists()) {
            tmpDownloadRootDir.mkdirs();
        }

        return tmpDownloadRootDir.getPath();
    }

    public static String getTempDownloadDir(String secret) {

        // One subdirectory per link secret under the temporary root, created when first asked for.
        File tmpDownloadDir = new File(getTempDownloadRootDir() + PATH_SEPARATOR + secret);
        if (!tmpDownloadDir.exists()) {
            tmpDownloadDir.mkdirs();
        }

        return tmpDownloadDir.getPath();

    }

    /**
     * Returns epoch milliseconds from the file's date metadata, or 0 when the file can't be read,
     * has no date, or matches no pattern.
     */
    public static long getFileCreationDate(String mediaFilePath) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(mediaFilePath);

            final String date = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DATE);

            if (date != null) {

                ParseException failException = null;

                for (String format : DATE_FORMATS) {

                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
                    // A trailing 'Z' marks the time as UTC.
                    if (format.endsWith("'Z'")) {
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }

                    try {

                        // A successful parse returns at once; only when every format fails is the
                        // last ParseException logged.
                        final Date modificationDate = simpleDateFormat.parse(date);

                        return modificationDate.getTime();
                    }
                    catch (ParseException exception) {

                        failException = exception;
                    }
                }

                if (failException != null) {

                    Log.e(TAG,
                            "Could not get METADATA_KEY_DATE for: " +
                                    mediaFilePath);

                    failException.printStackTrace();
                }
            }
        }
        catch (IllegalArgumentException exception) {

            // setDataSource throws IllegalArgumentException for a path it can't open; other
            // runtime failures take the next branch.
            Log.e(TAG,
                    "Could not get METADATA_KEY_DATE for: " +
                            mediaFilePath);

            exception.printStackTrace();
        }
        catch (RuntimeException exception) {

            Log.e(TAG,
                    "Could not get METADATA_KEY_DATE for: " +
                            mediaFilePath);

            exception.printStackTrace();
        }
        finally {

            try {

                // release runs on every path, and its own failure is swallowed so it can't replace
                // the result.
                retriever.release();
            }
            catch (Exception exception) {  }
        }

        return 0L;
    }

    public static boolean isSdkIntGreaterOrEqual(int apiLevel) {

        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static String readableFileSize(long size) {
        Resources resources = context.getResources();
        String[] units = resources.getStringArray(R.array.file_size_units);
        // Zero and negative sizes return early, because log10 needs a positive input.
        if(size <= 0) {
            return resources.getString(R.string.zero_file_size, units[0]);
        }
        // Picks the power of 1024: 1536 gives log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so
        // it prints 1.5 with units[1]; 1000 gives 0 and prints 1000 with units[0].
        int digitGroups = (int) (Math.log10(size) / Math.log10(KB_SIZE));
        return resources.getString(R.string.non_zero_file_size, df.format(size / Math.pow(KB_SIZE, digitGroups)), units[digitGroups]);
    }

    public static String getUserEmail(Context context) {
        List<String> emails = getUserEmails(context);
        // Null when no account name matches the e-mail pattern.
        return (emails != null && !emails.isEmpty()) ? emails.get(0) : null;
    }

    public static List<String> getUserEmails(Context context) {

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        List<String> emails = new ArrayList<String>();

        // Reads the accounts captured in init; if init hasn't run, the array is null and the loop
        // throws.
        for (Account account : accounts) {

            if (emailPattern.matcher(account.name).matches()) {

                emails.add(account.name);
            }
        }

        return emails;
    }

    public static void cleanupApp(final Runnable afterCleanup) {

        // remove all temporary downloads
        // remove all shoots and files
        MessengerManager.getInstance().getFolders(new MessengerManager.BundleRunnable() {
            @Override
            public void run(Bundle bundle) {

                // The folder list arrives in the bundle under the key "folder".
                ArrayList<SyncFolder> folders = bundle.getParcelableArrayList("folder");

                for (SyncFolder folder : folders) {

                    MessengerManager.getInstance().deleteFolder(folder, null);
                }

                DownloadedFilesHandler.cleanupSubdirectory(new File(Utils.getTempDownloadRootDir()));

                if (afterCleanup != null) {

                    afterCleanup.run();
                }

            }
        });
    }

    public static DisplayMetrics getDisplayMetrics(Context context){
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Fills dm with the default display's metrics; getScreenHeight reads heightPixels from the
        // result.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getScreenHeight(Context context){
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Makes the action bar show the overflow menu button even on devices with a
     * hardware menu key, by clearing ViewConfiguration's private sHasPermanentMenuKey flag.
     */
    public static void alwaysShowOverflowMenuButton(Context context) {

        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }

    }

    public static boolean checkStorage(long requiredStorage) {
        // Each location must have the full required size free on its own; both getters create
        // their directory first, so StatFs has a path to query.
        return checkAvailableStorage(requiredStorage, Utils.getTempDownloadRootDir())
                && checkAvailableStorage(requiredStorage, Utils.getDownloadDir());
    }

    private static boolean checkAvailableStorage(long requiredSize, String path) {
        StatFs stat = new StatFs(path);
        long availableSize;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Before API 18 only int block size and count exist; casting each to long before
            // multiplying keeps large volumes from overflowing int.
            availableSize = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        } else {
            availableSize = stat.getAvailableBytes();
        }

        return availableSize >= requiredSize;
    }

}
