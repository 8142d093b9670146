/*
 * An empty class with no fields or methods.
 */
package com.fendadex.obberen.pad.function.network;

public class Placeholder {
}
