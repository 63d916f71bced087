// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

/** Stream of remote tracks; the stand-in hands none out, so it has no members. */
public class MediaStream {
  MediaStream() {}
}
