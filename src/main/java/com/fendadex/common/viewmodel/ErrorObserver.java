/*
 * Lets a subclass handle each posted error first; when handleError returns false, ApiException's
 * default handling runs instead.
 */
package com.fendadex.common.viewmodel;

import androidx.lifecycle.Observer;

import com.fendadex.common.exception.ApiException;

public abstract class ErrorObserver implements Observer<Throwable> {

    @Override
    public void onChanged(Throwable throwable) {
        if (!handleError(throwable)) {
            ApiException.from(throwable).handle();
        }
    }

    protected abstract boolean handleError(Throwable throwable);
}
