package com.brinodex.shoot.app.activity;

import com.brinodex.shoot.app.R;

/**
 * States of the send and receive screens; each names the action bar title shown in it.
 */
public enum ProgressState {
    WORKING(R.string.progress_working_title),
    SCAN(R.string.progress_scan_title),
    SENDING(R.string.progress_sending_title),
    SUCCESS(R.string.progress_success_title),
    RECEIVING(R.string.progress_receiving_title);

    private final int title;

    ProgressState(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }
}
