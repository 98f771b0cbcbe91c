/*
 * Stand-in for uCrop's UCropFragmentCallback (com.yalantis:ucrop): what the host activity of a
 * UCropFragment is told while and after cropping.
 */
package com.yalantis.ucrop;

public interface UCropFragmentCallback {
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
