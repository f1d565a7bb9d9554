// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
// There is no media engine, so no offer or answer can be made: createOffer/createAnswer report
// failure, and no ICE or stream event is ever raised.
package org.webrtc;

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

    PeerConnection() {
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure("no media engine in this build");
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure("no media engine in this build");
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remoteDescription = sdp;
        observer.onSetSuccess();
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
    }

    public void dispose() {
    }
}
