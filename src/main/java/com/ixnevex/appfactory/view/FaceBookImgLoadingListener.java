package com.ixnevex.appfactory.view;

import com.bumptech.glide.load.resource.gif.FrameProgressListener;
import com.ixnevex.assembly.views.NetImageView;

/** Hears how a FaceBookImage load went, and each frame of a GIF. */
public interface FaceBookImgLoadingListener extends NetImageView.ImgLoadingComplete, FrameProgressListener {
}
