/*
 * Maps each lesson kind to a Chinese display label and looks a kind up by that label. The label is
 * the lookup key, not the constant's identifier.
 */
package com.fendadex.obberen.pad.enums;

public enum LessonType {
	EMPTY("空"),
	PREVIEW("进行预习"),
	REVIEW("回顾课堂/课件复习"),
	SUMMARY("课堂总结"),
	LIVE("进入直播课堂"),
	LITTLE_TEACHER_REVIEW("小老师的回顾课堂"),
	HOMEWORK("课后作业"),
	EXERCISE("课后同步练习"),
	PRACTICE("每日一练"),
	TESTING("测评类课堂"),
	SPECIAL("专题测评"),
	BATTALION("结营测评"),
	RANK("定级测评"),
	NEW_STAGE("新阶段测评"),
	SPIRITS("精灵之家"),
	PLAYBACK("正课回放"),
    RECORD("录播类课堂"),
    AI_VIDEO("视频互动课"),
    GOOVER("复习课_寒假班"),
    GOOVER_YOUNG("复习课_幼小"),
    GOOVER_PRIMARY("复习课_小学"),
    REPAIR("AI补课"),
	DEVICE_TEST("测网类"),

	LIVEPRE("试听直播课堂"),
	PARENTLIVE("家长直播课堂"),
	PARENTLIVEPRE("家长直播课前课堂");

	/**
	 * 目标名
	 */
    private String name;

	/**
	 * 构造方法
	 * @param name 名
	 */
    LessonType(String name) {
		this.name = name;
	}

	/**
	 * Searches linearly for an exact label match and returns null when none matches. For example,
	 * "每日一练" gives PRACTICE, while "PRACTICE" gives null. A null argument throws
	 * NullPointerException, because equals is called on it.
	 */
	public static LessonType getEnum(String lessonTypeName) {
		LessonType lessonType = null;

		for (LessonType type : LessonType.values()) {

			if (lessonTypeName.equals(type.getName())) {
				lessonType = type;
				break;
			}

		}

		return lessonType;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changing a label also changes which input string getEnum will accept for this constant.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
