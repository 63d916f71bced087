// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A plain black View: there are no frames to draw. */
public class SurfaceViewRenderer extends View implements VideoSink {
  public SurfaceViewRenderer(android.content.Context context) {
    super(context);
    setBackgroundColor(Color.BLACK);
  }

  public SurfaceViewRenderer(android.content.Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.BLACK);
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {}

  public void setMirror(boolean mirror) {
    setScaleX(mirror ? -1f : 1f);
  }

  public void setEnableHardwareScaler(boolean enabled) {}

  public void release() {}
}
