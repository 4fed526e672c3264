/*
 * Shows the progress of receiving files by polling the messenger service once a second and turning
 * each download snapshot into updates of the progress circle and the messages. It reuses the views
 * and transfer state of the send progress screen it extends. initiateDownloadProgress runs the app
 * cleanup, starts the download with the inherited secret and only then starts the polling timer;
 * getDownloadProgress handles each reply on the UI thread. The retry counters, the dialog field
 * and the low-storage flag are shared across polls and decide when waiting, low storage or an
 * interruption turns into a dialog or a cancellation. Completion and the low-storage stop both go
 * through successRoutine, which cancels the timer and passes the snapshot to the inherited
 * completion handling.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.models.DownloadProgress;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.util.Utils;
import com.brinodex.shoot.app.view.ShootDialog;
import com.brinodex.shoot.app.view.ShootProgressCircle;

import java.util.Timer;
import java.util.TimerTask;

public class ShootReceiveProgressActivity extends ShootSendProgressActivity {

    /**
     * Counts down once for each poll that reports a transfer not yet initiated. Because of the
     * post-decrement, the test passes only when the value read is 0, so with the one-second timer
     * the finding-device dialog appears on about the 21st such poll.
     */
    private byte findingPeerRetries = 20;
    /**
     * Never reset to null after it is created, so the finding-device dialog is built at most once
     * per activity instance.
     */
    protected ShootDialog findingDeviceDialog;
    /**
     * True while the low-storage dialog is up. While it is set, hasEnoughStorage skips the storage
     * check and reports enough space, so polls do not open a new dialog each second.
     */
    private boolean isLowOnStorageShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initiateDownloadProgress();
    }

    @Override
    protected void initViews() {
        // Looks up the receive screen's content containers and colours them light blue, then sets
        // up the progress views.
        sendContentParent = (FrameLayout) findViewById(R.id.send_content_parent);
        sendContentView = (LinearLayout) findViewById(R.id.send_content);
        sendContentParent.setBackgroundColor(getResources().getColor(R.color.blue_light));
        initProgressViews();
    }

    @Override
    protected void initProgressViews() {
        // Takes the receive-specific progress circle, while the message and container views use
        // the send screen's ids.
        shootProgressCircle = (ShootProgressCircle) findViewById(R.id.receive_progress_circle);
        progressMessageContainer = (LinearLayout) findViewById(R.id.send_progress_message_container);
        progressPrimaryMessage = (TextView) findViewById(R.id.progress_primary_message);
        progressSecondaryMessage = (TextView) findViewById(R.id.progress_secondary_message);
        initProgressView();
        progressContainer = (LinearLayout) findViewById(R.id.send_progress_container);
        progressContainer.setVisibility(View.VISIBLE);
        // The title shows the receiving state even though the progress views come from the send
        // screen.
        updateActionBarTitle(ProgressState.RECEIVING);
    }

    @Override
    protected void onProgressCompleteMessageUpdate(int transferredFiles) {
        // Picks the plural form for the received count and puts it into the success message,
        // followed by the prompt to tap and view.
        String transferredFilesFormat = getResources().getQuantityString(
                R.plurals.send_files, transferredFiles, transferredFiles);
        updateProgressMessages(getString(R.string.receiving_files_success_message, transferredFilesFormat),
                getString(R.string.receiving_tap_anywhere_to_view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        // Up navigation closes the screen and cancels the transfer with no follow-up routine.
        // Every item returns true, so no item reaches the parent's handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
            cancelTransfer(null);

        }
        return true;
    }

    @Override
    protected void navigateTo() {
        // The extra tells the gallery that it follows a receive. Finishing here means Back does
        // not return to the completed transfer.
        startActivity(new Intent(ShootReceiveProgressActivity.this, ShootGallery.class).putExtra("coming_from_receive", true));
        finish();
    }

    protected void initiateDownloadProgress() {
        // The order matters. Cleanup runs first, and only in its completion routine, on the UI
        // thread, is the circle reset and the download started.
        keepScreenOn();
        Utils.cleanupApp(createRunOnUiRoutine(new Runnable() {
            @Override
            public void run() {
                shootProgressCircle.setProgress(0);
                messengerManager.downloadFiles(secret, new MessengerManager.BundleRunnable() {
                    @Override
                    public void run(Bundle bundle) {
                        // Polling starts only after downloadFiles calls back. The timer thread
                        // then asks for progress every second after a first one-second delay, and
                        // the timer is cancelled in successRoutine or on the interruption path.
                        transferProgressTimer = new Timer();
                        transferProgressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                getDownloadProgress(secret);
                            }
                        }, 1000, 1000);
                    }
                });
            }
        }));
    }

    /**
     * Asks the service for progress under the given secret and handles the reply on the UI thread.
     * The reply can show the finding-device notice, update the progress, complete the transfer,
     * stop it for low storage, or report an interruption.
     */
    protected void getDownloadProgress(final String secret) {
        messengerManager.getDownloadProgress(secret, new MessengerManager.BundleRunnable() {
            @Override
            public void run(Bundle bundle) {
                // This value is null when the bundle has no progress entry. A null snapshot skips
                // the retry budget below and is cancelled as an interruption at once.
                final DownloadProgress downloadProgress = bundle.getParcelable("downloadProgress");
                Log.d(TAG, downloadProgress + "");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies that arrive while the activity is not visible are dropped, and
                        // the timer keeps polling.
                        if (isActivityVisible) {
                            // A snapshot that is not yet initiated still falls through to the
                            // checks below, so the circle and the messages keep updating while
                            // waiting for the peer.
                            if ((downloadProgress != null && !downloadProgress.isTransferInitiated())) {
                                Log.d(TAG, "download is not yet initiated");

                                if (findingPeerRetries-- <= 0 && findingDeviceDialog == null) {
                                    findingDeviceDialog = new ShootDialog(ShootReceiveProgressActivity.this,
                                            getString(R.string.finding_device_title),
                                            getString(R.string.finding_device_message));
                                    findingDeviceDialog.addButton(getString(R.string.dialog_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            findingDeviceDialog.dismiss();
                                        }
                                    });
                                    findingDeviceDialog.show();
                                }
                            }
                            // A snapshot that is not interrupted must first pass the storage
                            // check. Interrupted or null snapshots go to the else branch.
                            if ((downloadProgress != null) && !downloadProgress.isInterrupted()) {
                                if (hasEnoughStorage(downloadProgress)) {
                                    if (downloadProgress.isCompleted()) {
                                        Log.d(TAG, "download is completed");
                                        stopTransfer(createRunOnUiRoutine(new Runnable() {
                                            @Override
                                            public void run() {
                                                final ShootDialog unsupportedVideoDialog = new ShootDialog(ShootReceiveProgressActivity.this,
                                                        "", getString(R.string.unsupported_video_message));

                                                unsupportedVideoDialog.addButton(getString(R.string.dialog_ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        unsupportedVideoDialog.dismiss();
                                                    }
                                                });
                                                unsupportedVideoDialog.show();
                                            }
                                        }));
                                        // Stops polling, passes the final snapshot to the
                                        // completion handling and fills the circle to 100.
                                        successRoutine(downloadProgress);
                                    } else {
                                        Log.d(TAG, "update download progress");
                                        // Every normal update refills the interruption budget.
                                        // Only about 30 interrupted polls in a row, roughly 30
                                        // seconds, end the transfer.
                                        interruptedRetries = 30;
                                        shootProgressCircle.setProgress(downloadProgress.getPercent());
                                        // Counts the file in flight. With 0 of 5 files done the
                                        // message reads 1 of 5, and once a file has been counted
                                        // the real count is used.
                                        int shownFiles = (downloadProgress.getTransferredFiles() == 0) &&
                                                (downloadProgress.getTotalFiles() > 0) ? 1 : downloadProgress.getTransferredFiles();
                                        int totalFiles = downloadProgress.getTotalFiles();
                                        // Closes the finding-device notice as soon as the peer has
                                        // been found, if it is still showing.
                                        if (downloadProgress.isTransferInitiated() &&
                                                findingDeviceDialog != null && findingDeviceDialog.isShowing()) {
                                            findingDeviceDialog.dismiss();
                                        }
                                        String totalFilesFormat = getResources().getQuantityString(R.plurals.send_files, totalFiles, totalFiles);
                                        String fileProgress = getString(R.string.receiving_files_progress_message,
                                                shownFiles, totalFilesFormat);
                                        // Shows the bytes received against the total size, with
                                        // both formatted for reading.
                                        String sizeProgress = getString(R.string.receiving_file_size_progress_message,
                                                Utils.readableFileSize(downloadProgress.getTransferredSize()),
                                                Utils.readableFileSize(downloadProgress.getTotalSize()));
                                        updateProgressMessages(fileProgress, sizeProgress);
                                    }
                                } else {
                                    Log.d(TAG, "not enough storage");
                                    // With too little space the transfer is cancelled, and the
                                    // snapshot then goes through the same completion routine as a
                                    // finished download.
                                    cancelTransfer(createRunOnUiRoutine(new Runnable() {
                                        @Override
                                        public void run() {
                                            successRoutine(downloadProgress);
                                        }
                                    }));
                                }
                            } else { //download is interrupted or might be
                                if (downloadProgress != null) {
                                    Log.d(TAG, "download might be interrupted");
                                    // Because of the post-decrement, the snapshot is ignored while
                                    // the value read is above 0. With a budget of 30, the 31st
                                    // interrupted poll in a row goes on to cancel.
                                    if (interruptedRetries-- > 0) {
                                        Log.d(TAG, "retry...");
                                        return;
                                    }
                                }
                                Log.d(TAG, "download is interrupted");
                                cancelTransfer(createRunOnUiRoutine(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polling stops before the dialog is built, so no further
                                        // replies reach this screen.
                                        transferProgressTimer.cancel();
                                        final ShootDialog transferInterruptedDialog = new ShootDialog(
                                                ShootReceiveProgressActivity.this,
                                                getString(R.string.transfer_interrupted_title),
                                                getString(R.string.transfer_interrupted_message));
                                        transferInterruptedDialog.addButton(getString(R.string.dialog_ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                transferInterruptedDialog.dismiss();
                                                // navigate to gallery even if user interrupt the transfer
                                                if ((downloadProgress != null) && (downloadProgress.getTransferredFiles() > 0)) {
                                                    navigateTo();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        });
                                        transferInterruptedDialog.show();
                                    }
                                }));
                            }
                        }
                    }
                });
            }
        });
    }

    private void successRoutine(DownloadProgress completedProgress) {
        // Relies on the timer created in initiateDownloadProgress, since this routine runs only
        // from poll replies.
        transferProgressTimer.cancel();
        onProgressComplete(completedProgress);
        shootProgressCircle.setProgress(100);
    }

    /**
     * The required space is what remains to be received. For example, a total of 500 MB with 200
     * MB received checks for 300 MB, and a total of 0 checks for 0. The method returns false only
     * when it raises the dialog, and until that dialog is dismissed later calls return true.
     */
    private boolean hasEnoughStorage(DownloadProgress downloadProgress) {
        long requiredStorage = 0;
        final boolean hasEnoughStorage;
        if (downloadProgress.getTotalSize() != 0) {
            requiredStorage = downloadProgress.getTotalSize() - downloadProgress.getTransferredSize();
        }

        if (!isLowOnStorageShown && !Utils.checkStorage(requiredStorage)) {
            hasEnoughStorage = false;
            isLowOnStorageShown = true;
            showLowOnStorageDialog();
        } else {
            hasEnoughStorage = true;
        }
        return hasEnoughStorage;
    }

    private void showLowOnStorageDialog() {
        final ShootDialog lowOnStorageDialog = new ShootDialog(this, "", getString(R.string.warning_low_on_storage));
        lowOnStorageDialog.addButton(getString(R.string.dialog_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowOnStorageDialog.dismiss();
                // Clearing the flag turns the storage check back on for the next poll.
                isLowOnStorageShown = false;
            }
        });
        lowOnStorageDialog.show();
    }
}
