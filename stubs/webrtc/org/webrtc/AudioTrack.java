// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
  AudioTrack(String id) {
    super(id);
  }

  @Override
  public String kind() {
    return AUDIO_TRACK_KIND;
  }
}
