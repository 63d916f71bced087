// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
  public static class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }
  }

  public final List<KeyValuePair> mandatory = new ArrayList<>();

  /** True when a mandatory constraint named key is "true". */
  boolean isTrue(String key) {
    for (KeyValuePair pair : mandatory) {
      if (pair.getKey().equals(key)) return "true".equalsIgnoreCase(pair.getValue());
    }
    return false;
  }
}
