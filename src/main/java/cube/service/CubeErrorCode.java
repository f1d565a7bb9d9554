package cube.service;

/**
 * Error codes of the engine. Call results reuse the SIP status numbers (4xx-6xx, a transport
 * failure counts as 503); the engine's own failures are numbered 610-647 (files, clips and
 * messages; 614 is left to the file server's "already exists"), 7xx (calls and conferences) and
 * 8xx (network, registration and licence).
 */
public enum CubeErrorCode {

    /** 邀请已被受理，随后振铃。 */
    InviteAccept(202),

    Unauthorized(401),

    RequestTimeout(408),

    BusyHere(486),

    RequestTerminated(487),

    TransportError(503),

    DoNotDisturb(600),

    FileDataFormatError(610),

    FileUploadError(611),

    FileNotExistOnServer(612),

    VoiceClipTooShort(630),

    VideoClipTooShort(631),

    MessageTimeout(640),

    NoReceiver(641),

    ContentError(642),

    OutOfLimit(643),

    RecallError(644),

    ReceiptError(645),

    MessageNotExist(646),

    RequestSendFailed(647),

    CallTimeout(701),

    AnswerTimeout(702),

    TerminateTimeout(703),

    ConnectionFailed(704),

    ICEConnectionFailed(705),

    RTCInitializeFailed(706),

    CreateSessionDescriptionFailed(707),

    SetSessionDescriptionFailed(708),

    WorkerStateException(709),

    ConferenceInitFailed(720),

    ConferenceNotExist(721),

    ConferenceKick(722),

    ConferenceConfigError(723),

    NetworkNotReachable(801),

    RegisterTimeout(802),

    InvalidAccount(803),

    LicenseOutDate(804);

    private int code;

    private CubeErrorCode(int code) {
        this.code = code;
    }

    /**
     * Inverse of getCode. An unknown code returns null.
     */
    public static CubeErrorCode convert(int code) {
        for (CubeErrorCode errorCode : CubeErrorCode.values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }

    public int getCode() {
        return this.code;
    }
}
