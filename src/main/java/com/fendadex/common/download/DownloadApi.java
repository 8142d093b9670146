package com.fendadex.common.download;

import c.a.l;

import e.w;

import h.r;
import h.y.o;
import h.y.q;
import h.y.y;

public interface DownloadApi {

    @h.y.g_2
    l<r<Void>> fetchFile(@y String url);



    @h.y.l
    @o
    l<String> uploadFile(@y String url, @q w.b_2 file);

}
