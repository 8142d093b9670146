/*
 * Receives a download action together with the resource type it belongs to.
 */
package com.fendadex.common.download.callback;

import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ResourceType;

public interface ResourceResultListener {

    void onResourceResult(DownloadAction downloadAction, ResourceType resourceType);
}
