/*
 * Enumerates the action names sent across the bridge between native code and web pages. Each
 * constant carries a string equal to its own identifier, and callers read it through getName.
 */
package com.fendadex.obberen.pad.enums;

/**
 * 描述 [桥梁通信方法名枚举]
 */
public enum BridgeAction {
	/**
	 * 加载页面
	 */
	launchInit("launchInit"),
	netStatus("netStatus"),
	lessonStart("lessonStart"),
	lessonStartForTryListen("lessonStartForTryListen"),
	lessonEnd("lessonEnd"),
	playMusic("playMusic"),
	setMusicVolume("setMusicVolume"),
	stopMusic("stopMusic"),
	brushSetUpdate("brushSetUpdate"),
	switchCtrlState("switchCtrlState"),
	addScore("addScore"),
	groupReward("groupReward"),
	setOnAir("setOnAir"),
	updateUsers("updateUsers"),
	updateLessonStatus("updateLessonStatus"),
	playSound("playSound"),
	stopSound("stopSound"),
	webPad("webPad"),
	confirmClose("confirmClose"),
	preLessonEnd("preLessonEnd"),
	noticeNative("noticeNative"),
	sendRecordDataToNative("sendRecordDataToNative"),
	sendPlaybackDataToNative("sendPlaybackDataToNative"),
	sendCourseStateToNative("sendCourseStateToNative"),
	dismissLoadingView("dismissLoadingView"),
	/**
	 * 设置作者端用户信息
	 */
	setAuthorUser("setAuthorUser"),
	msgH5("msgH5"),
	mate("mate"),
	createFolder("createFolder"),
	/**
	 * 正课 结营课 结束后  打开报告
	 */
	recordCourse_campEnd_openReport("recordCourse_campEnd_openReport");

	/**
	 * Holds the bridge name. It starts equal to the constant's identifier, but setName can change
	 * it at runtime.
	 */
	private String name;

	BridgeAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Enum constants are single shared instances, so a new name here applies to every later caller
	 * of getName for this constant.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
