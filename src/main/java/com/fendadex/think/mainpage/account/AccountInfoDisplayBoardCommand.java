package com.fendadex.think.mainpage.account;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

public class AccountInfoDisplayBoardCommand extends AroundClosure {

  public AccountInfoDisplayBoardCommand(Object[] state) {
    super(state);
  }

  /**
   * args are ignored. state must hold the fragment and the clicked View, in that order; the click
   * runs through the fragment's onClick.
   */
  @Override
  public Object run(Object[] args) {
    Object[] state = this.state;
    ((AccountInfoDisplayBoardFragment) state[0]).onClick((View) state[1]);
    return null;
  }
}
