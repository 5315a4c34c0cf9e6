/*
 * Two checks block closing a camera while the open-camera-on-join setting from DataEngine's data
 * helper is on. Each one posts a ForbiddenCloseCamera event on the default EventBus and returns
 * true when it blocks. It returns false when it does not block, including when the engine is null.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingsdk.bean.eventbus.ForbiddenCloseCamera
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import org.greenrobot.eventbus.EventBus

class JoinMeetingOpenCameraTool {

    companion object {
        const val TAG = "JoinMeetingOpenCameraTool"

        /**
         * Only the local user is checked here, and only while meetingVM reports the camera open.
         * The event carries the local unique id and a final flag of true.
         */
        fun forceOpenCameraIntercepted(mEngine: IMeetingEngine?): Boolean {
            mEngine?.apply {
                if (DataEngine.getDataHelper().isOpenCameraJoinMeeting() && meetingVM.isCameraOpen()) {
                    EventBus.getDefault().post(ForbiddenCloseCamera(true, meetingData?.localUniqueId, true))
                    return true
                }
            }
            return false
        }

        fun forceOpenCameraInterceptedNotLocalUser(mEngine: IMeetingEngine?, user: CombUser?): Boolean {
            mEngine?.apply {
                user?.apply {
                    // Only cameraState 2 or 0 leads to a block. A null cameraUser compares unequal
                    // to both, so it falls through to false.
                    if (DataEngine.getDataHelper().isOpenCameraJoinMeeting() && (cameraUser?.cameraState == 2
                                    || cameraUser?.cameraState == 0)) {
                        meetingData?.apply {
                            // The local user is left to forceOpenCameraIntercepted. Remote users
                            // get an event keyed by their combUserUniqueKey, with a final flag of
                            // false.
                            if(!isLocalUser(user.combUserUniqueKey)){
                                EventBus.getDefault().post(ForbiddenCloseCamera(true, user.combUserUniqueKey, false))
                                return true
                            }
                        }
                    }
                }
            }
            return false
        }
    }
}
