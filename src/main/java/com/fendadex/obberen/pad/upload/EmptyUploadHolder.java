/*
 * Declares a class with no fields or methods.
 */
package com.fendadex.obberen.pad.upload;

public class EmptyUploadHolder {
}
