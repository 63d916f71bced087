// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

/** Where a capturer delivers frames; the stand-in delivers none. */
public interface CapturerObserver {}
