/*
 * Posts a file as a raw application/octet-stream body to the given URL. It reports success once
 * any response arrives and returns false on any exception.
 */
package com.brinodex.shoot.app.util;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private static final String TAG = Utils.class.getSimpleName();

    public static boolean sendHttpPostWithFile(String postURL, File file) {
        Log.d(TAG+" - sendHttpPostWithFile", "send post request");
        AndroidHttpClient httpclient = null;
        try {
            // A fresh client with a fixed user-agent string is created for each call and closed in
            // finally.
            httpclient = AndroidHttpClient.newInstance("Shoot");
            HttpPost httppost = new HttpPost(postURL);
            httppost.setEntity(new FileEntity(file, "application/octet-stream"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The response body is read fully just to log it. The HTTP status code is not
                // checked, so a 4xx or 5xx reply still returns true.
                Log.d(TAG+" - sendHttpPostWithFile", "response: " + EntityUtils.toString(resEntity));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG+" - sendHttpPostWithFile", "Send failed", e);
            return false;
        } finally {
            if (httpclient != null) {
                httpclient.close();
            }
        }
    }
}
