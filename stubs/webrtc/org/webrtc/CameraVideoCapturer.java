// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

import android.content.Context;
import java.util.Arrays;
import java.util.List;

/** Keeps which camera is chosen; it opens no camera and captures nothing. */
public class CameraVideoCapturer {
  /** Camera events; the stand-in opens no camera, so it has none to report. */
  public interface CameraEventsHandler {}

  public interface CameraSwitchHandler {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorDescription);
  }

  private final Camera2Enumerator enumerator;
  private String deviceName;

  CameraVideoCapturer(Camera2Enumerator enumerator, String deviceName) {
    this.enumerator = enumerator;
    this.deviceName = deviceName;
  }

  public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {}

  public void startCapture(int width, int height, int framerate) {}

  public void stopCapture() throws InterruptedException {}

  /** Moves to the next camera the enumerator lists. */
  public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    List<String> names = Arrays.asList(enumerator.getDeviceNames());
    if (names.size() < 2) {
      if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchError("No camera to switch to.");
      return;
    }
    deviceName = names.get((names.indexOf(deviceName) + 1) % names.size());
    if (switchEventsHandler != null) switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
  }

  public void dispose() {}
}
