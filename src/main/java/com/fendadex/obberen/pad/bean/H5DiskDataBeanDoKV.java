/*
 * Keeps one H5DiskDataBean in the key-value holder returned by DoKVHolderHost, always under the
 * fixed KEY. It overrides the local-data getter and setter so they go to that storage instead of
 * to this object's own state. Every read deserializes the stored bean afresh. setH5LocalData loads
 * the stored bean, or a new one when none exists, replaces its map and passes it back through
 * serialize.
 */
package com.fendadex.obberen.pad.bean;

import com.google.gson.JsonElement;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderHost;

import java.util.HashMap;

public class H5DiskDataBeanDoKV extends H5DiskDataBean {
	private static final String KEY = "com.fendadex.obberen.pad.bean.H5DiskDataBeanDoKV";

	private H5DiskDataBeanDoKV() {
	}

	private H5DiskDataBean deserialize(String key) {
		return getDoKVHolder().get(key, H5DiskDataBean.class);
	}

	private IDoKVHolder getDoKVHolder() {
		return DoKVHolderHost.getInstance().getHolder();
	}

	private H5DiskDataBean getH5DiskDataBeanNotNull() {
		H5DiskDataBean h5DiskDataBean = deserialize(KEY);
		return h5DiskDataBean == null ? new H5DiskDataBean() : h5DiskDataBean;
	}

	public static H5DiskDataBeanDoKV newInstance() {
		return new H5DiskDataBeanDoKV();
	}

	private String serialize(String key, H5DiskDataBean h5DiskDataBean) {
		return getDoKVHolder().getString(key, h5DiskDataBean);
	}


	public H5DiskDataBean getH5DiskDataBean() {
		return deserialize(KEY);
	}

	@Override
	public HashMap<String, JsonElement> getH5LocalData() {
		H5DiskDataBean h5DiskDataBean = getH5DiskDataBean();
		// Falls back to the superclass getter when nothing is stored under KEY.
		return h5DiskDataBean != null ? h5DiskDataBean.getH5LocalData() : super.getH5LocalData();
	}

	public void remove() {
		getDoKVHolder().remove(KEY);
	}

	/**
	 * A null argument deletes the entry and returns an empty string; otherwise returns whatever
	 * the holder's getString gives for the bean.
	 */
	public String setH5DiskDataBean(H5DiskDataBean h5DiskDataBean) {
		if (h5DiskDataBean == null) {
			remove();
			return "";
		}

		return serialize(KEY, h5DiskDataBean);
	}

	@Override
	public void setH5LocalData(HashMap<String, JsonElement> h5LocalData) {
		H5DiskDataBean h5DiskDataBean = getH5DiskDataBeanNotNull();
		h5DiskDataBean.setH5LocalData(h5LocalData);
		serialize(KEY, h5DiskDataBean);
	}

}
