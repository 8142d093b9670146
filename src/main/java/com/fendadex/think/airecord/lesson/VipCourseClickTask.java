package com.fendadex.think.airecord.lesson;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class VipCourseClickTask extends AroundClosure {

	public VipCourseClickTask(Object[] objects) {
		super(objects);
	}

	/**
	 * Same contract as GoOverCourseClickTask: slot 0 must be a VipCourseFragment, slot 1 a View,
	 * slot 2 a JoinPoint. Always returns null.
	 */
	@Override
	public Object run(Object[] objects) {
		Object[] a = this.state;
		((VipCourseFragment) a[0]).onClick((View) a[1]);
		return null;
	}
}
