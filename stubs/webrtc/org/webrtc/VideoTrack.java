// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Keeps its sinks; no frames ever reach them. */
public class VideoTrack extends MediaStreamTrack {
  private final List<VideoSink> sinks = new ArrayList<>();

  VideoTrack(String id) {
    super(id);
  }

  @Override
  public String kind() {
    return VIDEO_TRACK_KIND;
  }

  public void addSink(VideoSink sink) {
    if (!sinks.contains(sink)) sinks.add(sink);
  }

  public void removeSink(VideoSink sink) {
    sinks.remove(sink);
  }

  @Override
  public void dispose() {
    sinks.clear();
  }
}
