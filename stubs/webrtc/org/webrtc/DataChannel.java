// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

/** The stand-in never opens a data channel; the type exists for PeerConnection.Observer. */
public class DataChannel {
  DataChannel() {}
}
