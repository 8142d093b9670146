package com.fendadex.think.mainpage.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.arouter.RouterService;

/**
 * Looked up by this route path. showRegisterPage ignores owner and viewModelProvider and only
 * forwards path and isSubPath to KlzzNavigator.
 */
@Route(path = "/mainpage/registerimpl")
public class AgreementService implements RouterService.IRegister {


    @Override
    public void init(Context context) {

    }



    @Override
    public void showRegisterPage(FragmentActivity context, LifecycleOwner owner, ViewModelProvider viewModelProvider, String path, boolean isSubPath) {
        KlzzNavigator.getInstance(context).toMainPageSection(path, isSubPath);
    }
}
