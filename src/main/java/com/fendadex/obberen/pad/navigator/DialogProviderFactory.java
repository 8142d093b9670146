/*
 * Lets BaseViewModelProvider get a new DialogController, and so its own loading dialog, for each
 * owner passed to create.
 */
package com.fendadex.obberen.pad.navigator;

import androidx.lifecycle.ViewModelStoreOwner;

import com.fendadex.common.viewmodel.BaseViewModelProvider;

public class DialogProviderFactory implements BaseViewModelProvider.LoadingDialogFactory {
    @Override
    public BaseViewModelProvider.LoadingDialog create(ViewModelStoreOwner provider) {
        return new DialogController(provider);
    }
}
