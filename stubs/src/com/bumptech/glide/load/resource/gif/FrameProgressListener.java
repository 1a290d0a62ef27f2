// Not in the served Glide 3.7.0: the listener that an image view tells of each GIF frame it shows.
package com.bumptech.glide.load.resource.gif;

public interface FrameProgressListener {
    void onFarmes(int totle, int current);
}
