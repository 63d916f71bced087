// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

public class AudioSource {
  AudioSource() {}

  public void dispose() {}
}
