// Stand-in for Tencent TRTC (LiteAVSDK_TRTC 8.x era, not served in a fitting version: Maven
// Central has 13.x, whose API lacks the calls the app makes). The engine's audio-effect manager.
package com.tencent.liteav.audio;

public class TXAudioEffectManager {
}
