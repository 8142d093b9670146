/*
 * An empty class that holds no state and declares no members.
 */
package com.fendadex.think.homework;

public class HomeworkPlaceholder {
}
