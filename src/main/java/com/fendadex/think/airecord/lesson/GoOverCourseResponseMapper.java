package com.fendadex.think.airecord.lesson;

import c.a.a0.g_2;
import c.a.l;

/**
 * Stateless singleton; INSTANCE is the only instance.
 */
public final class GoOverCourseResponseMapper implements g_2 {
	public static final GoOverCourseResponseMapper INSTANCE = new GoOverCourseResponseMapper();

	private GoOverCourseResponseMapper() {
	}

	/**
	 * Hands the source to GoOverCourseFragment.access$16100 and returns that same source
	 * unchanged.
	 */
	@Override
	public final Object apply(Object obj) throws Exception {
		l source = (l) obj;
		GoOverCourseFragment.access$16100(source);
		return source;
	}
}
