package com.fendadex.think.live.course_function;

import android.content.Context;
import android.view.View;

/**
 * A course feature with a title, a view, and prepare and release hooks.
 */
public interface CourseFunction {

    public void prepare();

    public View createView(Context context);

    public String getTitle();

    public void release();


    /**
     * The host of a function: it shows the function's content view and hears when the function
     * is ready.
     */
    public interface Callback{

        void addContentView(View content);

        void onFunctionPrepared(String functionTitle);
    }
}
