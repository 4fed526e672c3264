/*
 * Collects an email address and a message and submits them as feedback in the background. On send,
 * the input is validated, a SendFeedbackAsyncTask is started and the screen closes. The task
 * checks connectivity, hands the feedback to the messenger service and blocks on feedbackLock
 * until the service calls back. It then posts each .fbc file from the working directory to the
 * feedback endpoint. Status reaches the user as toasts through publishProgress. The service is
 * bound in onCreate if it is not already bound, and the binding is released in onDestroy.
 */
package com.brinodex.shoot.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.brinodex.shoot.app.R;
import com.brinodex.shoot.app.models.Feedback;
import com.brinodex.shoot.app.service.MessengerManager;
import com.brinodex.shoot.app.util.ActionBarUtil;
import com.brinodex.shoot.app.util.DownloadedFilesHandler;
import com.brinodex.shoot.app.util.HttpUtils;
import com.brinodex.shoot.app.util.IPUtils;
import com.brinodex.shoot.app.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ShootSendFeedback extends ShootBaseActivity {

    private static final String TAG = ShootSendFeedback.class.getSimpleName();

    private AutoCompleteTextView email;
    private EditText message;
    private MessengerManager messengerManager;
    /**
     * The monitor that makes the background task wait for the service's feedback callback.
     */
    private final Object feedbackLock = new Object();
    /**
     * Set once any report file has been posted, and it decides between the success toast and the
     * error toast at the end.
     */
    private boolean feedbackSuccessfullySent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        initActionBar();

        email = (AutoCompleteTextView) findViewById(R.id.emails);
        message = (EditText) findViewById(R.id.message);

        List<String> emails =  Utils.getUserEmails(this);
        // With no accounts found the field stays empty. The first address becomes the default, and
        // the whole list is offered as suggestions.
        email.setText((emails != null && !emails.isEmpty()) ? emails.get(0) : null);  //set the first found email as default

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails);
        email.setAdapter(adapter);

        messengerManager = MessengerManager.getInstance();
        if (!messengerManager.isBound()) {
            messengerManager.startAndBindService();
        }
    }

    @Override
    protected void initActionBar() {
        ActionBarUtil.initializeActionBar(this, getSupportActionBar(), false, true, true, getString(R.string.feedback_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.feedback_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, ShootSettingsActivity.class));
            result = true;
        } else if (id == R.id.send) {
            // The address must be non-empty and match the platform email pattern, and the message
            // must be non-empty. Otherwise a toast is shown and the screen stays open.
            if (!getEmail().isEmpty() &&
                    Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches() &&
                    !getMessage().isEmpty()) {

                // The task starts before finish, and it still reads the email and message from
                // this activity's views in the background.
                new SendFeedbackAsyncTask().execute();
                finish();

            } else {
                Toast.makeText(this, R.string.feedback_invalid_input, Toast.LENGTH_SHORT).show();
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private String getEmail() {
        return email.getText().toString();
    }

    private String getMessage() {
        return message.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        messengerManager.unbindService();
    }

    /**
     * onProgressUpdate shows each published string as a long toast, so publishProgress is the
     * task's only status channel.
     */
    private class SendFeedbackAsyncTask extends AsyncTask<Void, String, Void> {
        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(ShootSendFeedback.this, values[0], Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v(TAG, "[SendReportAsyncTask] - start");
            try {

                // Wifi or mobile data counts as a connection.
                if (!(IPUtils.wifiIsConnected(getApplicationContext()) ||
                        IPUtils.mobileIsConnected(getApplicationContext()))) {

                    Log.w(TAG, "[SendReportAsyncTask] No internet connection. Cannot send report");
                    publishProgress(getString(R.string.feedback_no_connection));
                    return null;

                } else {
                    publishProgress(getString(R.string.feedback_sending));

                    // The lock is held from the send until wait releases it. A callback on another
                    // thread can therefore reach notify only once the task is waiting, so the
                    // notify cannot be missed.
                    synchronized (feedbackLock) {
                        try {
                            messengerManager.sendFeedback(new Feedback(ShootSendFeedback.this.getEmail(), ShootSendFeedback.this.getMessage()),
                                    new MessengerManager.BundleRunnable() {
                                        @Override
                                        public void run(Bundle bundle ) {
                                            synchronized (feedbackLock) {
                                                feedbackLock.notify();
                                            }
                                        }
                                    }
                            );
                        } catch (Exception e) {
                            // If handing over the feedback fails, the task ends here before any
                            // file is posted.
                            publishProgress(getString(R.string.feedback_error));
                            Log.w(TAG, " error while sending feedback: " + e.getMessage());
                            return null;
                        }

                        feedbackLock.wait();
                    }

                    int version = 0;
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String[] tokens = pinfo.versionName.split("\\.");

                        if (tokens.length >= 3) {
                            // Packs major, minor and patch into one int, so version 1.2.3 gives
                            // 1<<24 | 2<<16 | 3 = 16908291. With fewer than three parts the value
                            // stays 0, and a non-numeric part throws into the outer catch.
                            version = Integer.parseInt(tokens[0]) << 24 |
                                    Integer.parseInt(tokens[1]) << 16 |
                                    Integer.parseInt(tokens[2]);
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }

                    String url = "http://www.feedback-service.example/feedback.php?pl=android&cl=shoot&v=" + version;


                    // Only files ending in .fbc are posted. If the directory cannot be listed,
                    // listFiles returns null, the loop throws, and the outer catch reports an
                    // error.
                    final File[] reportList = (new File(Utils.getWorkingDirectory())).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File f) {
                            return f.getName().endsWith(".fbc");
                        }
                    });


                    for (final File f : reportList) {
                        if (HttpUtils.sendHttpPostWithFile(url, f)) {
                            feedbackSuccessfullySent = true;

                            // If the delete does not remove the file, it is marked to be deleted
                            // when the JVM exits.
                            f.delete();
                            if (f.exists()) {
                                f.deleteOnExit();
                            }

                            // The core dump directory is cleaned up after each successful post.
                            DownloadedFilesHandler.cleanupSubdirectory(new File(Utils.getCoreDumpDirectory()));

                            Log.v(TAG, " - finish - success");

                        } else {
                            Log.v(TAG, " - finish - failed!");
                        }
                    }
                }
            } catch (Exception e) {
                publishProgress(getString(R.string.feedback_error));
                Log.w(TAG, " error" + e.getMessage());
                return null;
            }

            // Success needs at least one posted file, so with no .fbc files present the error
            // message is shown.
            publishProgress(getString(feedbackSuccessfullySent ? R.string.feedback_success : R.string.feedback_error));
            return null;
        }
    }
}
