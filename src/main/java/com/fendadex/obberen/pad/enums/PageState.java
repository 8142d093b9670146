/*
 * Lists the lifecycle states an H5 page reports, each with a wire string and a description, and
 * converts a received string back into a state.
 */
package com.fendadex.obberen.pad.enums;

/**
 * 描述 [H5页面状态枚举]
 *
 */
public enum PageState {
	NON("non", "未找到定义"),
	LOADING("loading", "页面加载资源中"),
	LOADED("loaded", "页面加载资源完毕"),
	CTORING("ctoring", "页面构建中"),
	WILLRECOVER("willRecover", "即将进行数据还原"),
	CTORED("ctored", "页面构建成功"),
	PREPARED("prepared", "页面准备完毕允许切关，其它状态禁止切关"),
	CLEARING("clearing", "页面清理中"),
	CLEARED("cleared", "页面清理完毕"),
	DESTROY("destroy", "页面已销毁");

	private String state;
	private String notice;

	PageState(String state, String notice) {
		this.state = state;
		this.notice = notice;
	}

	public String getState() {
		return state;
	}

	/**
	 * The match is case-sensitive. Unknown or null input returns NON rather than null; for
	 * example, "ready" gives NON.
	 */
	public static PageState getType(String state) {
		for(PageState pageState: PageState.values()){
			if(pageState.getState().equals(state))
			{
				return pageState;
			}
		}
		return PageState.NON;
	}
}
