package com.fendadex.think.mainpage.account;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class AccountInfoDisplayBoardCommand extends AroundClosure {

  public AccountInfoDisplayBoardCommand(Object[] state) {
    super(state);
  }

  /**
   * args are ignored. state must hold the fragment, the clicked View and the JoinPoint, in
   * that order.
   */
  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    AccountInfoDisplayBoardFragment.handleItemClick((AccountInfoDisplayBoardFragment) state[0], (View) state[1], (org.aspectj.lang.JoinPoint) state[2]);
    return null;
  }
}
