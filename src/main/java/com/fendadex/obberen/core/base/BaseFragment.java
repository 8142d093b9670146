/*
 * Base class for fragments hosted by a BaseActivity. onAttach stores the host cast to A, and
 * onCreateView inflates the getLayoutId2 layout once and reuses it. Fragmentation's lazy-init hook
 * then runs initView2 followed by initData2. Back presses are always consumed and pop the host's
 * stack through handleBack.
 */
package com.fendadex.obberen.core.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment<A extends BaseActivity> extends SupportFragment {
    private A activity;
    private ViewModelProvider modelProvider;
    private View rootView;

    public <Bean> AutoDisposeConverter<Bean> autoDispose2() {
        return AutoDispose.autoDisposable(getScopeProvider());
    }

    @SuppressWarnings("deprecation")
    @Nullable
    protected <T extends View> T findView(@IdRes int id) {
        // Searches the cached root view, so this needs onCreateView to have inflated a layout
        // first.
        return getView().findViewById(id);
    }

    public void pop2() {
        getBaseActivity().pop();
    }


    public A getBaseActivity(){
        return activity;
    }
    protected abstract int getLayoutId2();

    @Override
    @NonNull
    public View getView() {
        // Returns the cached root, which is null before the first onCreateView or when
        // getLayoutId2 is 0 or less.
        return rootView;
    }

    public LifecycleScopeProvider<Lifecycle.Event> getScopeProvider() {
        return AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <S> S getSystemService(@NonNull String name) {
        // Delegates to the host activity, so onAttach must have run; the unchecked cast yields
        // whatever type the caller assigns it to.
        return (S)activity.getSystemService(name);
    }

    /**
     * 管理Fragment内部ViewModel使用
     *
     * @param modelClass ViewModel类
     * @param <T>        ViewModel的泛型
     * @return viewModel View模型
     */
    @SuppressWarnings("unused")
    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        T model = null;
        ensureModelProvider();
        if (modelProvider != null) {
            model = modelProvider.get(modelClass);

        } else {
            // Without a provider, the ViewModel comes from its no-argument constructor and no
            // store retains it; a failed construction returns null.
            try {
                model = modelClass.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * 同一个Fragment下有多个ViewModel时使用
     *
     * @return ViewModelProvider
     */
    @SuppressWarnings("unused")
    public ViewModelProvider getViewModelProvider() {
        ensureModelProvider();
        return modelProvider;

    }

    protected abstract void initData2();

    protected void initFragment() {
        initView2();
        initData2();
    }

    protected abstract void initView2();

    protected ViewModelProvider createModelProvider() {
        return new ViewModelProvider(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unchecked, so after erasure a host that is not a BaseActivity throws
        // ClassCastException here.
        activity = (A) requireActivity();
    }

    @Override
    public boolean onBackPressedSupport() {
        handleBack();
        // Returning true marks the back press as handled.
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment and reused when the view is recreated. It is
        // first detached from its old parent, because a view cannot have two parents.
        if(rootView == null){
            if (getLayoutId2() > 0) {
                rootView = inflater.inflate(getLayoutId2(), null);
            }
        }

        ViewGroup mGroup = rootView == null ? null : ((ViewGroup) rootView.getParent());
        if (mGroup != null) {
            mGroup.removeView(rootView);
        }

        return rootView;
    }

    public void handleBack(){
        getBaseActivity().pop();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initFragment();
    }


    private ViewModelProvider ensureModelProvider() {
        try {
            // An IllegalStateException, for example from a detached fragment, is logged and leaves
            // the provider null, so the next call tries again.
            if (modelProvider == null) {
                modelProvider = createModelProvider();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return modelProvider;
    }
}
