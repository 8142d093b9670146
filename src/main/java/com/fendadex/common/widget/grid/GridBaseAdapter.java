package com.fendadex.common.widget.grid;

/**
 * GridLayout 的适配器, 同 GridAdapter
 */
public class GridBaseAdapter extends GridAdapter {
}
