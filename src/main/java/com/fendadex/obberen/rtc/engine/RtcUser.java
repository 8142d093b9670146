/*
 * Holds one RTC participant's channel, name, uid, seat slot and media flags as a mutable,
 * serializable record whose natural order puts hosts first.
 */
package com.fendadex.obberen.rtc.engine;

import java.io.Serializable;

public class RtcUser implements Comparable<RtcUser> , Serializable{
  public String channel;
  public String name;
  /**
   * The uid stays 0 until setUid is called. The slot has no setter and is set by the constructor.
   */
  public int uid = 0;
  public int slot;
  public int volume = 0;
  public boolean videoEnabled = false;
  public boolean muted = false;
  public boolean host = false;
  public int sortOrder = 0;

  public RtcUser(int slot) {
    this.slot = slot;
  }

  // Hosts sort before everyone else.
  @Override
  public synchronized int compareTo(RtcUser another) {
    // Returns 0 for two hosts or two non-hosts, so a stable sort such as Collections.sort keeps
    // their earlier order. sortOrder is not consulted, and synchronized locks only this object,
    // not another.
    if (this.isHost() && !another.isHost()) {
      return -1;
    } else if (!this.isHost() && another.isHost()) {
      return 1;
    }

    return 0;
  }

  public String getChannel() {
    return channel;
  }

  public String getName() {
    return name;
  }

  public int getUid() {
    return uid;
  }

  public int getSlot() {
    return slot;
  }

  public boolean isVideoEnabled() {
    return videoEnabled;
  }

  public boolean isHost() {
    return host;
  }

  public void setVideoEnabled(boolean enabled) {
    this.videoEnabled = enabled;
  }

  public void setChannel(String channel) {
    this.channel = channel;
  }


  public void setName(String name) {
    this.name = name;
  }

  public void setHost(boolean host) {
    this.host = host;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }
}
