// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

/** Receiver of video frames; the stand-in produces no frames, so it declares none. */
public interface VideoSink {}
