/*
 * Declares an empty class with no fields or methods.
 */
package com.fendadex.think.mainpage.push;

public class AliMessageReceiver {
}
