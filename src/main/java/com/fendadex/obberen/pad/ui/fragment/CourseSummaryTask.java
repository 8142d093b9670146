package com.fendadex.obberen.pad.ui.fragment;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Runs the original click body of CourseSummaryFragment from inside its around advice.
public class CourseSummaryTask extends AroundClosure
{
  /**
   * state holds the fragment, the clicked view and the join point, in that order.
   */
  public CourseSummaryTask(Object[] state)
  {
    super(state);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    CourseSummaryFragment.handleBackClick((CourseSummaryFragment) state[0], (View) state[1], (JoinPoint) state[2]);
    // The click body returns nothing, so null is returned.
    return null;
  }
}
