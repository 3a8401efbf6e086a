/*
 * Told when a LoadImageTsk ends, cancelled or finished.
 */
package com.fendaria.business;

public interface FinishedListner {

    public void onCancle(LoadImageTsk task);
    
    public void onFinished(LoadImageTsk task);
}
