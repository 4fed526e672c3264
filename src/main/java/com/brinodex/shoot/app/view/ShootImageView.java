/*
 * Shows a shared placeholder drawable and loads image files from disk through Picasso. Each image
 * is fitted to the view with center-crop or center-inside scaling, optionally after a
 * transformation. The placeholder is loaded once per process with double-checked locking. It
 * serves as the loading image, the error image and the image for a null or missing file. Each
 * request is tagged with the view's context, so Picasso can pause or cancel requests by that tag.
 * A callback given to setCallback is passed to each load started afterwards.
 */
package com.brinodex.shoot.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinodex.shoot.app.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

public class ShootImageView extends ImageView {

    /**
     * volatile makes the double-checked locking work: other threads see either null or a fully
     * assigned drawable.
     */
    protected static volatile Drawable placeholder;
    protected Callback listener;
    private final Picasso picasso;

    public ShootImageView(Context context) {
        this(context, null);
    }

    public ShootImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShootImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        picasso = Picasso.with(context);
        if (placeholder == null) {
            synchronized (ShootImageView.class) {
                if (placeholder == null) {
                    placeholder = context.getResources().getDrawable(R.drawable.placeholder);
                }
            }
        }
        this.setImageDrawable(placeholder);
        // The one drawable is shared by every instance, and setImageDrawable registers this view
        // as its callback. Clearing it stops the static drawable from pointing at this view.
        placeholder.setCallback(null);
    }

    public synchronized void setImageUrl(File urlFile, boolean centerCrop) {
        // A null or nonexistent file skips Picasso and shows the placeholder directly.
        if (urlFile != null && urlFile.exists() ) {
            RequestCreator loader = getRequestCreator(urlFile, centerCrop);
            loader.tag(getContext());
            // Without a listener the plain into overload is used; otherwise the callback is told
            // about success or error.
            if (this.listener == null) {
                loader.into(this);
            } else {
                loader.into(this, listener);
            }
        } else {
            this.setImageDrawable(placeholder);
        }
    }

    public synchronized void setImageUrl(File urlFile, Transformation transformation, boolean centerCrop) {
        if (urlFile != null && urlFile.exists() ) {
            // Same flow as the other overload, with the transformation added to the request.
            RequestCreator loader = getRequestCreator(urlFile, transformation, centerCrop);
            loader.tag(getContext());
            if (this.listener == null) {
                loader.into(this);
            } else {
                loader.into(this, listener);
            }
        } else {
            this.setImageDrawable(placeholder);
        }
    }

    protected RequestCreator getRequestCreator(File urlFile, boolean centerCrop) {
        // fit() waits until the view has a measured size. For example, a 400x200 image in a
        // 100x100 view is scaled to 200x100 and cropped to 100x100 by centerCrop, or scaled to
        // 100x50 by centerInside.
        return centerCrop ?
                picasso.load(urlFile).placeholder(placeholder).error(placeholder).fit().centerCrop() :
                picasso.load(urlFile).placeholder(placeholder).error(placeholder).fit().centerInside();
    }

    protected RequestCreator getRequestCreator(File urlFile, Transformation transformation, boolean centerCrop) {
        return centerCrop ?
                picasso.load(urlFile).placeholder(placeholder).error(placeholder).transform(transformation).fit().centerCrop() :
                picasso.load(urlFile).placeholder(placeholder).error(placeholder).transform(transformation).fit().centerInside();
    }

    public void setCallback(final Callback listener) {
        // Affects only loads started after this call; passing null returns to loads without a
        // callback.
        this.listener = listener;
    }

}
