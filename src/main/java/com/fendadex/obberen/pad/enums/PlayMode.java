/*
 * Pairs each play mode with a label and an integer code. Lookup by code falls back to NORMAL or to
 * null, depending on the method used.
 */
package com.fendadex.obberen.pad.enums;

public enum PlayMode {
	NORMAL("幼升小挑战", 0),
	EXERCISE("游乐园.打开课后同步练习", 1),
	PRACTICE("游乐园.打开每日一练", 2);


	private String name;
	private int type;

	PlayMode(String name, int type) {
		this.name = name;
		this.type = type;
	}

	// 返回最后一个匹配的枚举，未匹配时为 NORMAL
	public static PlayMode getEnum(int type) {
		// Starting from NORMAL makes an unmatched code, such as 5, return NORMAL. The codes 0, 1
		// and 2 are distinct, so at most one constant matches.
		PlayMode playMode = PlayMode.NORMAL;

		for (PlayMode tmp : PlayMode.values()) {
			if (tmp.getType() == type) {
				playMode = tmp;
			}
		}

		return playMode;
	}

	/**
	 * Package-private. Unlike getEnum, it stops at the first match and returns null for an unknown
	 * code; for example, 2 gives the 每日一练 label.
	 */
	static String getName(int type) {
		String name = null;

		for (PlayMode playMode : PlayMode.values()) {
			if (playMode.getType() == type) {
				name = playMode.name;
				break;
			}
		}

		return name;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
