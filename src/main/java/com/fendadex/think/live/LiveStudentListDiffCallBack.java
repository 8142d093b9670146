/*
 * Tells DiffUtil how two lists of RTC users differ. Items match by slot, and a matched item counts
 * as unchanged when its uid and host flag agree.
 */
package com.fendadex.think.live;

import androidx.recyclerview.widget.DiffUtil;

import com.fendadex.obberen.rtc.engine.RtcUser;

import java.util.List;

public class LiveStudentListDiffCallBack extends DiffUtil.Callback {
    /**
     * Stored as given, not copied.
     */
    private List<RtcUser> oldList, newList;

    public LiveStudentListDiffCallBack(List<RtcUser> oldList, List<RtcUser> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    //有旧数据，有新数据
    @Override
    public int getOldListSize() {
        // A null list counts as empty, so diffing from or to null yields only insertions or
        // removals.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    //判断两个item是同一个实体的判断条件。
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        RtcUser oldBean = oldList.get(oldItemPosition);
        RtcUser newBean = newList.get(newItemPosition);
        // Slot identifies an item, so a different user taking the same slot is reported as a
        // content change rather than as a move.
        return oldBean.getSlot() == newBean.getSlot();
    }

    //如果areItemsTheSame返回的是true才会调用这个方法，来判断同一个item里面的内容是否一样。
    //如果这里返回false，那么就会执行getChangePayload的方法。
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        RtcUser oldBean = oldList.get(oldItemPosition);
        RtcUser newBean = newList.get(newItemPosition);
        // Equal only when both uid and host flag match; changes to any other field are ignored.
        if (oldBean.getUid() != newBean.getUid()) {
            return false;
        }

        if (oldBean.isHost() != newBean.isHost()) {
            return false;
        }
        return true;
    }
}
