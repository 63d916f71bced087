// Stands in for the native WebRTC media engine (org.webrtc), which cannot load on these machines:
// plain Java with only the members the app calls; it carries no media.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Negotiates for real in SDP text (offer/answer state machine, one m-line per track kind, ICE
 * credentials, host candidates on 127.0.0.1) and reports to its observer; no packet is ever sent.
 * Callbacks run on the calling thread.
 */
public class PeerConnection {
  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public static class IceServer {
    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String url) {
      return new Builder(Collections.singletonList(url));
    }

    public static class Builder {
      private final List<String> urls;
      private String username = "";
      private String password = "";

      private Builder(List<String> urls) {
        this.urls = urls;
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(urls, username, password);
      }
    }
  }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
  }

  /** One media section of a description. */
  private static final class MLine {
    final String kind;
    String mid;
    String direction = "sendrecv";

    MLine(String kind, String mid) {
      this.kind = kind;
      this.mid = mid;
    }
  }

  private static final SecureRandom RANDOM = new SecureRandom();

  private final Observer observer;
  private final List<MediaStreamTrack> localTracks = new ArrayList<>();
  private final String iceUfrag = randomToken(4);
  private final String icePwd = randomToken(24);
  /**
   * The fingerprint is random bytes tied to no certificate. The native engine derives it from its
   * own DTLS certificate.
   */
  private final String fingerprint = randomFingerprint();
  private final long sessionId = Math.abs(RANDOM.nextLong());
  private int sessionVersion = 1;
  private SessionDescription remoteDescription;
  private SignalingState signalingState = SignalingState.STABLE;
  private IceConnectionState iceConnectionState = IceConnectionState.NEW;
  private IceGatheringState iceGatheringState = IceGatheringState.NEW;
  private boolean remoteCandidateAdded;

  /**
   * The ICE servers are ignored. The native engine uses them to gather server-reflexive and relay
   * candidates, while this stub only reports host candidates.
   */
  PeerConnection(List<IceServer> iceServers, Observer observer) {
    this.observer = observer;
  }

  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    localTracks.add(track);
    observer.onRenegotiationNeeded();
    return new RtpSender();
  }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    if (signalingState == SignalingState.CLOSED) {
      sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
      return;
    }
    List<MLine> lines = new ArrayList<>();
    for (String kind : new String[] {MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND}) {
      boolean sends = hasLocalTrack(kind);
      String receiveKey = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? "OfferToReceiveAudio" : "OfferToReceiveVideo";
      boolean receives = constraints != null && constraints.isTrue(receiveKey);
      if (!sends && !receives) continue;
      MLine line = new MLine(kind, String.valueOf(lines.size()));
      line.direction = sends && receives ? "sendrecv" : sends ? "sendonly" : "recvonly";
      lines.add(line);
    }
    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(lines, "actpass")));
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
      sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state.");
      return;
    }
    List<MLine> lines = new ArrayList<>();
    for (MLine offered : parseSdp(remoteDescription.description)) {
      MLine line = new MLine(offered.kind, offered.mid);
      boolean sends = hasLocalTrack(offered.kind) && !offered.direction.equals("sendonly") && !offered.direction.equals("inactive");
      boolean receives = offered.direction.equals("sendrecv") || offered.direction.equals("sendonly");
      line.direction = sends && receives ? "sendrecv" : sends ? "sendonly" : receives ? "recvonly" : "inactive";
      lines.add(line);
    }
    sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(lines, "active")));
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    SignalingState next = sdp.type == SessionDescription.Type.OFFER
        ? (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER ? SignalingState.HAVE_LOCAL_OFFER : null)
        : (signalingState == SignalingState.HAVE_REMOTE_OFFER ? SignalingState.STABLE : null);
    if (next == null) {
      sdpObserver.onSetFailure("Failed to set local " + sdp.type.name().toLowerCase() + " sdp: Called in wrong state: " + signalingState);
      return;
    }
    changeSignalingState(next);
    sdpObserver.onSetSuccess();
    gatherCandidates(parseSdp(sdp.description));
    if (next == SignalingState.STABLE) startChecks();
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    // The only validity check is the "v=0" prefix. The native engine parses the whole description
    // and fails on malformed SDP.
    if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
      sdpObserver.onSetFailure("Failed to set remote sdp: SessionDescription is invalid.");
      return;
    }
    SignalingState next = sdp.type == SessionDescription.Type.OFFER
        ? (signalingState == SignalingState.STABLE ? SignalingState.HAVE_REMOTE_OFFER : null)
        : (signalingState == SignalingState.HAVE_LOCAL_OFFER ? SignalingState.STABLE : null);
    if (next == null) {
      sdpObserver.onSetFailure("Failed to set remote " + sdp.type.name().toLowerCase() + " sdp: Called in wrong state: " + signalingState);
      return;
    }
    remoteDescription = sdp;
    changeSignalingState(next);
    for (MLine line : parseSdp(sdp.description)) {
      if (line.direction.equals("sendrecv") || line.direction.equals("sendonly")) {
        String id = "remote_" + line.kind + "_" + line.mid;
        MediaStreamTrack track = line.kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND) ? new VideoTrack(id) : new AudioTrack(id);
        observer.onAddTrack(new RtpReceiver(track), new MediaStream[0]);
      }
    }
    sdpObserver.onSetSuccess();
    if (next == SignalingState.STABLE) startChecks();
  }

  public SessionDescription getRemoteDescription() {
    return remoteDescription;
  }

  /** Accepts a candidate for a media section of the remote description. */
  public boolean addIceCandidate(IceCandidate candidate) {
    if (remoteDescription == null || signalingState == SignalingState.CLOSED) return false;
    List<MLine> lines = parseSdp(remoteDescription.description);
    boolean known = false;
    for (MLine line : lines) known |= line.mid.equals(candidate.sdpMid);
    if (!known && (candidate.sdpMLineIndex < 0 || candidate.sdpMLineIndex >= lines.size())) return false;
    remoteCandidateAdded = true;
    // Any accepted candidate counts as success, whatever its address. The native engine reports
    // CONNECTED only after a connectivity check over a candidate pair succeeds.
    if (iceConnectionState == IceConnectionState.CHECKING) connect();
    return true;
  }

  /** Both descriptions are set: checks start, and succeed as soon as a remote candidate is known. */
  private void startChecks() {
    changeIceConnectionState(IceConnectionState.CHECKING);
    if (remoteCandidateAdded) connect();
  }

  private void connect() {
    observer.onIceConnectionReceivingChange(true);
    // ICE stops at CONNECTED. This stub never reaches COMPLETED, DISCONNECTED or FAILED, which the
    // native engine reports as checks finish or connectivity is lost.
    changeIceConnectionState(IceConnectionState.CONNECTED);
  }

  public void close() {
    if (signalingState == SignalingState.CLOSED) return;
    changeSignalingState(SignalingState.CLOSED);
    changeIceConnectionState(IceConnectionState.CLOSED);
  }

  public void dispose() {
    close();
    localTracks.clear();
  }

  private boolean hasLocalTrack(String kind) {
    for (MediaStreamTrack track : localTracks) {
      if (track.kind().equals(kind)) return true;
    }
    return false;
  }

  private void changeSignalingState(SignalingState state) {
    signalingState = state;
    observer.onSignalingChange(state);
  }

  private void changeIceConnectionState(IceConnectionState state) {
    iceConnectionState = state;
    observer.onIceConnectionChange(state);
  }

  /** Two host candidates (UDP, TCP) per media section, once per connection. */
  private void gatherCandidates(List<MLine> lines) {
    if (iceGatheringState != IceGatheringState.NEW) return;
    iceGatheringState = IceGatheringState.GATHERING;
    observer.onIceGatheringChange(iceGatheringState);
    for (int i = 0; i < lines.size(); i++) {
      // Nothing binds or listens on this port. The native engine opens real sockets on each
      // network interface and reports their actual ports.
      int port = 50000 + RANDOM.nextInt(10000);
      String foundation = String.valueOf(1000000000L + RANDOM.nextInt(1000000000));
      observer.onIceCandidate(new IceCandidate(lines.get(i).mid, i, "candidate:" + foundation
          + " 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
      observer.onIceCandidate(new IceCandidate(lines.get(i).mid, i, "candidate:" + (Long.parseLong(foundation) + 1)
          + " 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active generation 0 ufrag " + iceUfrag + " network-id 1"));
    }
    iceGatheringState = IceGatheringState.COMPLETE;
    observer.onIceGatheringChange(iceGatheringState);
  }

  private String writeSdp(List<MLine> lines, String setup) {
    StringBuilder sdp = new StringBuilder()
        .append("v=0\r\n")
        .append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n")
        .append("s=-\r\n")
        .append("t=0 0\r\n");
    if (!lines.isEmpty()) {
      sdp.append("a=group:BUNDLE");
      for (MLine line : lines) sdp.append(' ').append(line.mid);
      sdp.append("\r\n");
    }
    sdp.append("a=msid-semantic: WMS\r\n");
    for (MLine line : lines) {
      boolean video = line.kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND);
      int payloadType = video ? 96 : 111;
      sdp.append("m=").append(line.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payloadType).append("\r\n")
          .append("c=IN IP4 0.0.0.0\r\n")
          .append("a=rtcp:9 IN IP4 0.0.0.0\r\n")
          .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
          .append("a=ice-pwd:").append(icePwd).append("\r\n")
          .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
          .append("a=setup:").append(setup).append("\r\n")
          .append("a=mid:").append(line.mid).append("\r\n")
          .append("a=").append(line.direction).append("\r\n")
          .append("a=rtcp-mux\r\n")
          .append("a=rtpmap:").append(payloadType).append(video ? " VP8/90000" : " opus/48000/2").append("\r\n");
    }
    return sdp.toString();
  }

  private static List<MLine> parseSdp(String sdp) {
    List<MLine> lines = new ArrayList<>();
    MLine current = null;
    for (String row : sdp.split("\r?\n")) {
      if (row.startsWith("m=")) {
        current = new MLine(row.substring(2).split(" ")[0], String.valueOf(lines.size()));
        lines.add(current);
      } else if (current != null && row.startsWith("a=mid:")) {
        current.mid = row.substring(6).trim();
      } else if (current != null && (row.equals("a=sendrecv") || row.equals("a=sendonly")
          || row.equals("a=recvonly") || row.equals("a=inactive"))) {
        current.direction = row.substring(2);
      }
    }
    return lines;
  }

  private static String randomToken(int length) {
    String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    StringBuilder token = new StringBuilder();
    for (int i = 0; i < length; i++) token.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
    return token.toString();
  }

  private static String randomFingerprint() {
    StringBuilder fingerprint = new StringBuilder();
    for (int i = 0; i < 32; i++) {
      if (i > 0) fingerprint.append(':');
      fingerprint.append(String.format("%02X", RANDOM.nextInt(256)));
    }
    return fingerprint.toString();
  }
}
