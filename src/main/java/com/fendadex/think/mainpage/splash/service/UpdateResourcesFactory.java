package com.fendadex.think.mainpage.splash.service;

import android.content.Context;

import c.a.l;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.AppConfigBean;

import e.g0.g.e_2;

import java.util.List;

@Route(path = "/mainpage/updateresimpl")
public class UpdateResourcesFactory implements RouterService.IUpdateRes {

    @Override
    public l<Long> checkUpdateResources(List<AppConfigBean.ResList> updateList) {
        // A null or empty list fails at once with IllegalArgumentException, and no header request
        // is made.
        if (updateList == null || updateList.size() == 0) {
            return l.F(new IllegalArgumentException("list == null || list.size() == 0"));
        }
        return l.N(updateList)
                .I(updateResBean -> ApiService.getInstance().getCommonApi().fetchResourceHeaders(updateResBean.getRes_url()))
                .U(rBody -> e_2.b(rBody.f()))
                .m0(updateList.size())
                .x0()
                .i(lengthList -> {
                    // Adds the per-resource values into one long total. An empty list gives 0, and
                    // a null element fails on unboxing.
                    long length = 0L;
                    for (Long appendLength : lengthList) {
                        length = length + appendLength;
                    }
                    return l.T(length);
                });
    }

    @Override
    public void init(Context context) {

    }
}
