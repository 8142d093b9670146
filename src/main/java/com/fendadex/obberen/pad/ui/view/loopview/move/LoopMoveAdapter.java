/*
 * Base adapter for LoopMoveView: subclasses give the item count and one view per position, and
 * notifyDataSetChanged reaches every DataSetObserver registered through the package-private
 * methods, which LoopMoveView uses to rebuild its children.
 */
package com.fendadex.obberen.pad.ui.view.loopview.move;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class LoopMoveAdapter {

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    private DataSetObservable observable = new DataSetObservable();

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
