/*
 * Keeps a meeting's device status code in step with which users hold the audio and camera roles.
 * Binding an engine starts observing both users through the shared data helper on the engine's
 * view lifecycle, then sets the status once from the current audio user. Each callback pairs the
 * changed user with the other role's current user from the view model and pushes one of four
 * codes: 9 for neither, 8 for audio only, 7 for camera only, 4 for both.
 */
package app.meeting.status;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

public class MeetingDeviceStatus extends MeetingEngineHolder {

    // Status code reported to the meeting view model, derived from the current audio and camera users
    public int status = 0;

    public void bindEngine(IMeetingEngine engine) {
        this.engine = engine;
        observeUsers();
    }

    /**
     * Nothing is observed without an engine or without a meeting view model.
     */
    public void observeUsers() {
        if (engine == null) {
            return;
        }
        if (engine.getMeetingVM() != null) {
            DataEngine.INSTANCE.getDataHelper()
                    .observeAudioUser(getLifecycleOwner(), this::updateAudioStatus);
            DataEngine.INSTANCE.getDataHelper()
                    .observeCameraUser(getLifecycleOwner(), this::updateCameraStatus);
            // Seeding from the audio user also covers the camera, because updateAudioStatus reads
            // the current camera user itself.
            updateAudioStatus(engine.getMeetingVM().getAudioUser());
        }
    }

    /**
     * Expects a non-null engine and view model, which observeUsers checks before it registers this
     * callback.
     */
    public final void updateAudioStatus(MeetingUserBean userBean) {
        MeetingUserBean cameraUser = engine.getMeetingVM().getCameraUser();
        if (userBean == null) {
            if (cameraUser == null) {
                status = 9;
            } else {
                status = 7;
            }
        } else {
            if (cameraUser == null) {
                status = 8;
            } else {
                status = 4;
            }
        }
        engine.getMeetingVM().setRtcDeviceUserStatus(status);
    }

    public final void updateCameraStatus(MeetingUserBean userBean) {
        MeetingUserBean audioUser = engine.getMeetingVM().getAudioUser();
        if (userBean == null) {
            if (audioUser == null) {
                status = 9;
            } else {
                status = 8;
            }
        } else {
            if (audioUser == null) {
                status = 7;
            } else {
                status = 4;
            }
        }
        engine.getMeetingVM().setRtcDeviceUserStatus(status);
    }
}
