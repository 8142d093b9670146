/*
 * Single-method contract for objects that can display themselves, implemented by DialogPresenter.
 */
package com.fendadex.obberen.pad.ui;

public interface Showable {

  public void show();
}
