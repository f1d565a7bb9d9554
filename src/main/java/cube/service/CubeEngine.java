/*
 * Gives the SDK a single entry point. A static final CubeEngineImpl is created when the class
 * loads and returned by getInstance. Through it, apps start and stop the engine, register an
 * account, attach listeners and obtain each feature service, such as messages, groups, files,
 * calls and conferences. Message.getMessageEntity reaches the message service through this
 * singleton. Every other member is abstract, so all behaviour, including what happens before
 * startup, lives in the implementation.
 */
package cube.service;

import android.content.Context;

import cube.core.CubeEngineImpl;
import cube.service.call.CallService;
import cube.service.conference.ConferenceService;
import cube.service.file.FileManagerService;
import cube.service.group.GroupService;
import cube.service.instruction.InstructionService;
import cube.service.live.LiveChannelService;
import cube.service.media.MediaService;
import cube.service.message.MessageService;
import cube.service.whiteboard.WhiteboardService;

import java.util.List;

public abstract class CubeEngine {

    /**
     * Built during class initialisation, so the first use of CubeEngine also constructs
     * CubeEngineImpl. An exception there leaves the class unusable for the rest of the process.
     */
    private final static CubeEngine instance = new CubeEngineImpl();

    /**
     * Returns the same object on every call.
     */
    public final static CubeEngine getInstance() {
        return instance;
    }

    public abstract boolean startup(Context context);

    public abstract void shutdown();

    public abstract void pause();

    public abstract void resume();

    public abstract boolean isStarted();

    public abstract Context getContext();

    /**
     * The two deprecated register overloads lack the timestamp and sign pair that the
     * four-argument form takes.
     */
    @Deprecated
    public abstract boolean register(String singleSignOnId, String contactId);

    @Deprecated
    public abstract boolean register(String singleSignOnId, String contactId, String deviceToken);

    public abstract boolean register(String singleSignOnId, String contactId, String timestamp, String sign);

    public abstract boolean unregister();

    /**
     * Query online device info.
     */
    public abstract void queryOnlineDevice(String contactId, CubeCallback<List<DeviceInfo>> callback);

    public abstract boolean isRegistered(String singleSignOnId);

    public abstract Session getSession();

    public abstract void setCubeConfig(CubeConfig config);

    public abstract CubeConfig getCubeConfig();

    public abstract boolean setResourcePath(String path);

    public abstract void addCubeEngineListener(CubeEngineListener listener);

    public abstract void removeCubeEngineListener(CubeEngineListener listener);

    public abstract void addRegistrationListener(RegistrationListener listener);

    public abstract void removeRegistrationListener(RegistrationListener listener);

    public abstract DeviceInfo getDeviceInfo(Context context);

    public abstract CubeState getCubeEngineState();

    public abstract MessageService getMessageService();

    public abstract GroupService getGroupService();

    public abstract FileManagerService getFileManagerService();

    public abstract MediaService getMediaService();

    public abstract InstructionService getInstructionService();

    public abstract CallService getCallService();

    public abstract ConferenceService getConferenceService();

    public abstract LiveChannelService getLiveChannelService();

    public abstract WhiteboardService getWhiteboardService();
}
