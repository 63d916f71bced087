// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

/** No GL here: the context is a token handed from the base to renderers and capture helpers. */
public class EglBase {
  public interface Context {}

  private final Context context = new Context() {};

  private EglBase() {}

  public static EglBase create() {
    return new EglBase();
  }

  public Context getEglBaseContext() {
    return context;
  }

  public void release() {}
}
