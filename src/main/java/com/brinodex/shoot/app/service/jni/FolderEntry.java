/*
 * Public-field record returned by the ShootJni folder and download calls.
 */
package com.brinodex.shoot.app.service.jni;

public class FolderEntry {
    public String secret;
    public String path;
    public long size;
    public long upDiff;
    public int peers;
    public boolean syncCompleted;
}
