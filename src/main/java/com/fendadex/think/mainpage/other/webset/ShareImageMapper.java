/*
 * An Rx mapping step that writes a share image file's absolute path onto the held WeChatShareBean
 * and passes the same File downstream.
 */
package com.fendadex.think.mainpage.other.webset;

import io.reactivex.functions.Function;

import com.fendadex.obberen.pad.wxshare.WeChatShareBean;

import java.io.File;

/**
 * 对分享图片文件做分享处理后原样返回
 */
public final  class ShareImageMapper implements Function {
    public final WeChatShareBean shareBean;

    public ShareImageMapper(WeChatShareBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public final Object apply(Object o) throws Exception {
        // The upstream value must be a File; any other type makes this cast throw
        // ClassCastException.
        File file = (File) o;
        shareBean.setImgPath(file.getAbsolutePath());
        return file;
    }
}
