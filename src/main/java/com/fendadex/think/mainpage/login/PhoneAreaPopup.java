/*
 * Popup that fetches the country dialing-prefix list, shows it in a RecyclerView with a letter
 * side bar, and reports the tapped entry to a listener. initContentViews starts the request on the
 * io scheduler. The response is reshaped so that pinned entries (top == 1) come first, followed by
 * the full list, and is delivered on the main thread. Selection is a flag on the beans: a code set
 * through setAreaCode before the data arrives preselects the matching entry, and later taps move
 * the flag.
 */
package com.fendadex.think.mainpage.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.fendadex.common.popup.BasePopup;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.widget.LetterSideBar;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.api.ApiService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 电话区号窗口
 */
public class PhoneAreaPopup extends BasePopup {
    private OnAreaSelectedListener listener;

    public PhoneAreaPopup(Context context, OnAreaSelectedListener listener) {
        super(context);
        this.listener = listener;
    }

    RecyclerView recyclerView;
    LetterSideBar letterSideBar;
    private PhoneAreaAdapter adapter;
    private List<PhoneAreaBean> areaList;
    private String areaCode;

    /**
     * zip pairs the single pinned sublist with the full list and ListMerger appends the full list
     * to it; for [Angola, Brazil(top), China] the rows become [Brazil, Angola, Brazil, China],
     * with both Brazil rows the same object.
     */
    private ObservableSource combineAreaLists(List<PhoneAreaBean> areaList) throws Exception {
        return Observable.zip(markFirstLetters(areaList), Observable.just(areaList), ListMerger.INSTANCE);
    }

    private void selectItem(PhoneAreaBean bean) {
        for (PhoneAreaBean phoneAreaBean : areaList) {
            // Identity comparison clears every other bean, and a pinned entry shares its object
            // with its copy in the full list, so both rows show selected.
            phoneAreaBean.setSelected(phoneAreaBean == bean);
        }
    }


    private Observable<List<PhoneAreaBean>> markFirstLetters(List<PhoneAreaBean> areaList) {


        Set<String> set = new HashSet<>();

        // doOnNext runs before the filter, so the first-of-letter flag is set on the first bean of
        // each letter across the whole list, not only among pinned ones.
        return Observable.fromIterable(areaList).doOnNext(phoneAreaBean -> {
            if (!set.contains(phoneAreaBean.getFirstLetter())) {
                set.add(phoneAreaBean.getFirstLetter());
                phoneAreaBean.setFirst(true);
            }
        }).filter(phoneAreaBean -> phoneAreaBean.getTop() == 1)
                .toList().toObservable();
    }

    @Override
    protected View createContentView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_phone_area, null);
        recyclerView = inflate.findViewById(R.id.rv_phone_list);
        letterSideBar = inflate.findViewById(R.id.sb_phone_bar);
        return inflate;
    }


    private void onItemClick(RecyclerView parent, View view, int position) {
        // Adapter positions run one ahead of item indexes, matching the +1 in scrollToLetter.
        PhoneAreaBean item = adapter.getItem(position - 1);
        if (listener != null) {

            listener.onAreaSelected(item);
        }
        selectItem(item);

        // A full refresh is used because the previously selected rows also change.
        adapter.notifyDataSetChanged();
    }


    public void setAreaCode(String mAreaCode) {
        areaCode = mAreaCode;
    }

    @Override
    protected void initContentViews() {

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new PhoneAreaAdapter(getContext());

        adapter.setOnChildClickListener(R.id.fl_phone_address, (view1, view, i) -> onItemClick(view1, view, i));


        recyclerView.setAdapter(adapter);

        letterSideBar.setOnLetterTouchListener(letter -> {
            scrollToLetter(letter);
        });

        ApiService.getInstance().getBaseApi().getCountryPrefixList().map(HttpResponse::getData)
                .flatMap(this::combineAreaLists).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).subscribe(new HttpObserver<List<PhoneAreaBean>>() {
            @Override
            public void onNext(List<PhoneAreaBean> list) {
                areaList = list;
                com.blankj.utilcode.util.LogUtils.i("mAreaId:" + areaCode);

                // Only the first matching bean is flagged, but if it is pinned its full-list row
                // is the same object and shows selected too; a null code leaves nothing
                // preselected.
                if (areaCode != null) {
                    for (PhoneAreaBean phoneAreaBean : list) {
                        if (phoneAreaBean.getAreaCode().equals(areaCode)) {
                            phoneAreaBean.setSelected(true);
                            break;
                        }
                    }
                }
                adapter.setItems(list);
            }
        });
    }

    @Override
    protected void onPopupCreated(PopupWindow window) {
        super.onPopupCreated(window);
        setBackgroundAlpha(0);
    }

    private void scrollToLetter(CharSequence letter) {
        List<PhoneAreaBean> items = adapter.getItems();

        for (int i = 0; i < items.size(); i++) {
            // Scrolls to the first row whose first letter matches. If no row matches, the list
            // does not move.
            // Pinned top entries reappear later in the full list, so only the last occurrence is
            // taken.
            if (letter.toString().equals(items.get(i).getFirstLetter())
                    && items.lastIndexOf(items.get(i)) == i) {
                // For letter B in [Brazil, Angola, Brazil, China], index 0 is skipped because its
                // last occurrence is at 2, so the list scrolls to adapter position 3.
                recyclerView.scrollToPosition(i + 1);
                break;
            }
        }
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(PhoneAreaBean areaBean);
    }
}
