/*
 * Keeps the device's scene code in two places and reads it back with the preference taking
 * priority: a SharedPreferences string and a text file in the app's external files directory.
 * cacheMeetingRoomScene writes both copies. getCacheScene reads the preference, and when that is
 * null or empty it falls back to the file and copies what it finds back into the preference.
 * getMeetingRoomSceneDesc and isOnlyCastScene both go through getCacheScene, so each call may read
 * the file and logs the value. One shared instance is reached through getInstance.
 */
package cn.norvavio.yun.meeting.common.debug.config

import android.text.TextUtils
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.CloseUtils
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * 会议场景
 */
class MeetingRoomSceneConfigManager {
    companion object {
        const val TAG = "MeetingSceneConfigManager"
        /**
         * 会议室模式
         */
        const val SCENE_MEETING_ROOM = "0"

        /**
         * 办公室模式
         */
        const val SCENE_OFFICE = "1"

        /**
         * 仅投屏模式
         */
        const val SCENE_CAST_ONLY = "2"

        const val SP_MEETING_ROOM_SCENE_CONFIG = "sp_meeting_room_scene_config"

        @JvmStatic
        fun getInstance(): MeetingRoomSceneConfigManager {
            // Returns the single instance held by the nested holder object, which is created the
            // first time that object is accessed.
            return MeetingSceneConfigManager.instance
        }
    }

    private fun getSceneCacheFilePath(): String {
        return AppUtil.getApp().getExternalFilesDir(null).toString() + File.separator + "MeetingScene.txt"
    }

    private fun getSceneFromFile(): String? {
        var scene: String? = null

        val cacheSoundFile = File(getSceneCacheFilePath())
        if (cacheSoundFile.exists()) {
            var input: FileInputStream? = null
            try {
                input = FileInputStream(cacheSoundFile)
                // The buffer is sized to the whole file and filled in one read, so the file's
                // content becomes the scene string. A missing file or an IOException leaves the
                // result null.
                val data = ByteArray(cacheSoundFile.length().toInt())
                input.read(data)
                scene = String(data)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                CloseUtils.closeIO(input)
            }
        }
        return scene
    }

    private fun writeSceneFile(scene: String) {
        // An empty scene returns here, so the file keeps whatever value it held before.
        if (TextUtils.isEmpty(scene)) {
            return
        }
        val cacheSoundFile = File(getSceneCacheFilePath())
        if (!cacheSoundFile.exists()) {
            try {
                cacheSoundFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        var fos: FileOutputStream? = null
        try {
            // The stream is opened without append, so each write replaces the previous scene text.
            fos = FileOutputStream(cacheSoundFile)
            fos.write(scene.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            CloseUtils.closeIO(fos)
        }
    }

    /**
     * 缓存场景
     */
    fun cacheMeetingRoomScene(scene: String) {
        LogUtil.d(TAG, "cacheMeetingRoomScene | 缓存会议室场景scene=$scene")
        SharedPrefsUtils.setStringPreference(AppUtil.getApp(), SP_MEETING_ROOM_SCENE_CONFIG, scene)
        writeSceneFile(scene)
    }

    /**
     * 获取场景
     */
    fun getCacheScene(): String? {
        var cacheScene: String? = SharedPrefsUtils.getStringPreference(AppUtil.getApp(), SP_MEETING_ROOM_SCENE_CONFIG)
        if (TextUtils.isEmpty(cacheScene)) {
            // This is the fallback path: for example, a file holding "2" restores "2" into the
            // preference, so the next call is answered from the preference.
            cacheScene = getSceneFromFile()

            if (cacheScene != null) {
                SharedPrefsUtils.setStringPreference(AppUtil.getApp(), SP_MEETING_ROOM_SCENE_CONFIG, cacheScene)
            }
        }

        LogUtil.d(TAG, "getCacheScene | 缓存配置scene=$cacheScene")
        return cacheScene
    }

    /**
     * 获取场景描述
     */
    fun getMeetingRoomSceneDesc(): String {
        val scene = getCacheScene()
        // Any other value, null included, falls to the unknown branch; for example, a null scene
        // yields a description ending in scene=null.
        return when(scene) {
            SCENE_MEETING_ROOM -> "会议室模式"
            SCENE_OFFICE -> "办公室模式"
            SCENE_CAST_ONLY -> "仅投屏模式"
            else -> "未知模式，scene=$scene"
        }
    }

    fun isOnlyCastScene() :Boolean {
        val cacheScene = getCacheScene()
        // This is true only for "2"; a null or any other cached value gives false.
        return cacheScene == SCENE_CAST_ONLY
    }

    /**
     * 单例管理器
     */
    object MeetingSceneConfigManager {
        val instance = MeetingRoomSceneConfigManager()
    }
}
