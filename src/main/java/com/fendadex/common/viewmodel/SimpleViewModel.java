/*
 * Extends the loading view model with a private integer LiveData field only.
 */
package com.fendadex.common.viewmodel;

import androidx.lifecycle.MutableLiveData;

public class SimpleViewModel extends LoadingViewModel {

    private MutableLiveData<Integer> countLiveData = new MutableLiveData<>();
}
