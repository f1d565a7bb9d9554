// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
// There is no media engine: an offer or answer is a plain SDP naming the kinds of the tracks added
// (an answer only those the remote offer also names). ICE gathering completes, finding no candidate,
// once the local description is set. The first remote description gives one remote stream with a
// track for each media section the far side sends (not recvonly or inactive); no frame ever comes.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public enum SignalingState { }

    public enum IceConnectionState { CONNECTED, FAILED, DISCONNECTED }

    public enum IceGatheringState { COMPLETE }

    public enum TcpCandidatePolicy { DISABLED }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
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
    }

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private final List<MediaStream> streams = new ArrayList<>();
    /** The far side's stream, made once from the first remote description. */
    private MediaStream remoteStream;
    private final Observer observer;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(null)));
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (remoteDescription == null) {
            observer.onCreateFailure("no remote offer");
        } else {
            observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(remoteDescription.description)));
        }
    }

    /** A session with an audio and a video section for the local tracks (those the offer names, if any). */
    private String sdp(String offer) {
        boolean audio = false, video = false;
        for (MediaStream stream : streams) {
            audio |= !stream.audioTracks.isEmpty();
            video |= !stream.videoTracks.isEmpty();
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (audio && (offer == null || offer.contains("m=audio"))) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:111 opus/48000/2\r\n");
        }
        if (video && (offer == null || offer.contains("m=video"))) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 100\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:100 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSetSuccess();
        this.observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remoteDescription = sdp;
        observer.onSetSuccess();
        if (remoteStream == null) {
            remoteStream = new MediaStream();
            String kind = null;
            for (String line : (sdp.description + "\nm=end").split("\r?\n")) {
                if (line.startsWith("m=") && kind != null) {
                    if (kind.equals("audio")) {
                        remoteStream.addTrack(new AudioTrack());
                    } else if (kind.equals("video")) {
                        remoteStream.addTrack(new VideoTrack());
                    }
                }
                kind = line.startsWith("m=") ? line.substring(2).split(" ")[0]
                        : line.equals("a=recvonly") || line.equals("a=inactive") ? null : kind;
            }
            if (!remoteStream.audioTracks.isEmpty() || !remoteStream.videoTracks.isEmpty()) {
                this.observer.onAddStream(remoteStream);
            }
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void addIceCandidate(IceCandidate candidate) {
    }

    public void addStream(MediaStream stream) {
        streams.add(stream);
    }

    public void dispose() {
    }
}
