// Stand-in for Agora RTC 3.x (not on Maven Central): the engine's audio-effect manager.
package io.agora.rtc;

public interface IAudioEffectManager {
}
