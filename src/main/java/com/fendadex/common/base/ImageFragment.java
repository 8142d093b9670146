/*
 * Shows one image URL as a zoomable pager page. newInstance stores the URL in the arguments.
 * onViewCreated reads it, sizes the request from the bitmap's dimensions with the width capped at
 * 1000, and loads it with Glide at high priority. Single taps go to the host through the listener
 * captured in onAttach and cleared in onDetach. Hidden, resume and visible-hint changes are
 * forwarded to the Sensors Data tracker after the framework call.
 */
package com.fendadex.common.base;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.fendadex.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageFragment extends Fragment {

    /**
     * Set in onAttach and nulled in onDetach, which is why the tap handler checks for null.
     */
    private OnFragmentInteractionListener listener;
    private static final String ARG_ITEM = "args_item";

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener, before
        // any view is created.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.item_image_viewer, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = getArguments().getString(ARG_ITEM);
        // When StringUtils.isEmpty(url) holds, nothing is loaded, but the tracking call still runs, so every exit
        // reports view creation.
        if (StringUtils.isEmpty(url)) {
            SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }

        ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.iv_image);
        // FIT_TO_SCREEN fits the whole image inside the view at the base zoom.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

        // The request size starts from the bitmap's own dimensions, read through the URI parsed
        // from the URL.
        Point point = PhotoMetadataUtils.getBitmapSize(Uri.parse(url), getActivity());
        // 宽度超过 1000 时按比例缩小到 1000
        if (point.x > 1000) {
            // Height is rescaled before width is overwritten, which keeps the aspect ratio:
            // 2000x1500 becomes 1000x750. Widths of 1000 or less pass through unchanged.
            point.y = (int) (1000.0f / point.x * point.y);
            point.x = 1000;
        }

        // The Glide request is bound to this fragment's lifecycle and decodes to the computed
        // size.
        Glide.with(this)
                .load(url)
                .override(point.x, point.y)
                .priority(Priority.HIGH)
                .into(imageView);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
