/*
 * An empty marker interface that declares no methods for implementers to provide.
 */
package com.fendadex.think.live.course_function;

public interface CourseFunctionListener {

}
