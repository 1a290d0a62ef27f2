package com.ixnevex.appfactory.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnevex.assembly.views.NetImageView;

/** The ad image view: loads any url, shows no default, and plays a GIF's frames. */
public class FaceBookImage extends NetImageView {
    public FaceBookImage(Context context) {
        this(context, null);
    }

    public FaceBookImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkFilesuffix = false;
        openDefaultRes = false;
    }

    public void setLoadingListener(FaceBookImgLoadingListener listener) {
        completeListener = listener;
    }
}
