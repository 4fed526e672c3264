/*
 * Callback through which the media files provider reports changed content.
 */
package com.brinodex.shoot.app.adapter;

public interface MediaFileContentChanged {

    void dataChanged();
}
