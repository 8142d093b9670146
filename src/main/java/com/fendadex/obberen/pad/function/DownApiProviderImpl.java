/*
 * Supplies the download API by returning the common API from the shared ApiService instance.
 */
package com.fendadex.obberen.pad.function;

import androidx.annotation.Keep;

import com.fendadex.common.download.DownloadApi;
import com.fendadex.obberen.pad.api.ApiService;

@Keep
public class DownApiProviderImpl {

	public DownloadApi get() {
		return ApiService.getInstance().getCommonApi();
	}
}
