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
	 * The identity step of GoOverCourseFragment's upload chain (flatMap(source -> source)): returns
	 * the inner source unchanged, so flatMap subscribes to it.
	 */
	@Override
	public final Object apply(Object obj) throws Exception {
		return (Observable) obj;
	}
}
