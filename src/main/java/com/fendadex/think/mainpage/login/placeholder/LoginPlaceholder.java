/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.fendadex.think.mainpage.login.placeholder;

public class LoginPlaceholder {
}
