package com.fendadex.think.airecord.lesson;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class GoOverCourseClickTask extends AroundClosure {

	public GoOverCourseClickTask(Object[] objects) {
		super(objects);
	}

	/**
	 * Ignores its argument and reads this.state instead. Slot 0 must be a GoOverCourseFragment, slot 1
	 * a View and slot 2 a JoinPoint, or the casts throw. Always returns null.
	 */
	@Override
	public Object run(Object[] objects) {
		Object[] a = this.state;
		GoOverCourseFragment.handleClick(((GoOverCourseFragment) a[0]), ((View) a[1]), ((org.aspectj.lang.JoinPoint) a[2]));
		return null;
	}
}
