/*
 * Empty marker type that DeviceHintOptions implements to be passed to DeviceHintDialog's
 * constructor.
 */
package com.fendadex.think.mainpage.device;

public interface HintDialogListener {
}
