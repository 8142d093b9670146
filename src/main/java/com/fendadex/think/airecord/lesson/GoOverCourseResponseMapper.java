package com.fendadex.think.airecord.lesson;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * Stateless singleton; INSTANCE is the only instance.
 */
public final class GoOverCourseResponseMapper implements Function {
	public static final GoOverCourseResponseMapper INSTANCE = new GoOverCourseResponseMapper();

	private GoOverCourseResponseMapper() {
	}

	/**
	 * Hands the source to GoOverCourseFragment.access$16100 and returns that same source
	 * unchanged.
	 */
	@Override
	public final Object apply(Object obj) throws Exception {
		Observable source = (Observable) obj;
		GoOverCourseFragment.access$16100(source);
		return source;
	}
}
