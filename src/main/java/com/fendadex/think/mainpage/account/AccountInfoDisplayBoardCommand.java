package com.fendadex.think.mainpage.account;

import android.view.View;

import g.b.b.a.a_2;

public class AccountInfoDisplayBoardCommand extends a_2 {

  public AccountInfoDisplayBoardCommand(Object[] state) {
    super(state);
  }

  /**
   * args are ignored. state must hold the fragment, the clicked View and the g.b.a.a_2 value, in
   * that order.
   */
  @Override
  public Object c(Object[] args) {
    Object[] state = this.a;
    AccountInfoDisplayBoardFragment.handleItemClick((AccountInfoDisplayBoardFragment) state[0], (View) state[1], (g.b.a.a_2) state[2]);
    return null;
  }
}
