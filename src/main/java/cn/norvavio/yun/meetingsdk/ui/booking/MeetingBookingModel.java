/*
 * Wraps the schedule-booking HTTP calls used by MeetingBookingViewModel. Each public method checks
 * its inputs, builds a request body, sends it through the MeetingCommonHttpManager singleton, and
 * passes the outcome to a caller-supplied HttpCallback. Most methods use an untyped HttpCallback
 * so they can read the raw response text and parse it themselves with a fresh Gson. A parse
 * exception becomes onFailed with statusCode -1. The create and edit calls serialize the same
 * MeetingBookingRequestBean through two different Gson instances built once in the constructor.
 * Every method returns without sending anything or notifying anyone when callback is null.
 */
package cn.norvavio.yun.meetingsdk.ui.booking;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.bean.BaseCommonResult;
import cn.norvavio.yun.meetingbase.bean.MeetingScheduleUpdateData;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingLocationBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingRequestBean;
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingBookingResponse;
import cn.norvavio.yun.meetingsdk.bean.rtc.RtcConfig;
import cn.norvavio.yun.meetingsdk.ui.base.ModelBase;
import cn.norvavio.yun.meetingsdk.util.gson.JsonIgnoreExclusionStrategy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class MeetingBookingModel extends ModelBase<MeetingBookingViewModel> {

    private static final String TAG = "MeetingBookingModel";
    /**
     * Built once per model and reused for every call: mEditGson serializes update bodies and
     * mCreateGson serializes create bodies.
     */
    private final Gson mEditGson, mCreateGson;

    public MeetingBookingModel(MeetingBookingViewModel owner) {
        super(owner);
        // setExclusionStrategies() with no arguments adds nothing, so only the added serialization
        // strategy applies and deserialization is unaffected; the two instances differ only in the
        // class passed to JsonIgnoreExclusionStrategy.
        mEditGson = new GsonBuilder()
                .setExclusionStrategies()
                .addSerializationExclusionStrategy(new JsonIgnoreExclusionStrategy(true, MeetingBookingRequestBean.Participant.class))
                .create();
        mCreateGson = new GsonBuilder()
                .setExclusionStrategies()
                .addSerializationExclusionStrategy(new JsonIgnoreExclusionStrategy(true, MeetingBookingRequestBean.DelParticipant.class))
                .create();
    }

    /**
     * Creates a schedule. An empty response body counts as success with an empty response object,
     * and a body flagged by hasBusinessError counts as failure.
     */
    public void bookMeeting(final MeetingBookingRequestBean params, final HttpCallback<MeetingBookingResponse> callback) {
        if (callback == null) return;

        if (params == null) {
            String msg = "bookMeeting params is null";
            LogUtil.d(TAG, msg);
            // A null params is reported to the caller as code 0, statusCode -1 rather than dropped
            // silently; updateMeetingInfo handles the same case by returning without a callback.
            callback.onFailed(0, -1, msg);
            return;
        }

        // Uses mCreateGson, so the DelParticipant-configured exclusion applies to this body.
        String json = mCreateGson.toJson(params);

        LogUtil.d(TAG, "bookMeeting params is " + json);

        // The HttpCallback is untyped here so the response reaches onSucceedSource unparsed and
        // can be checked before Gson runs.
        MeetingCommonHttpManager.getInstance().post("/api/v3/rili/schedule/create", json, new HttpCallback() {
            @Override
            public void onFailed(int code, int statusCode, String msg) {
                super.onFailed(code, statusCode, msg);
                LogUtil.d(TAG, "onError");
                if (callback != null) callback.onFailed(code, statusCode, msg);
            }

            @Override
            public void onSucceedSource(int code, HttpResponse response) {
                super.onSucceedSource(code, response);
                try {
                    String resString = response.getContent();
                    LogUtil.d(TAG, "bookMeeting onSuccess");
                    if (callback == null) return;

                    // An empty body is treated as success and yields a new MeetingBookingResponse
                    // rather than null, so callers need not null-check the data.
                    if (TextUtils.isEmpty(resString)) {
                        callback.onSucceed(code, new MeetingBookingResponse());
                        return;
                    }

                    // When the raw text trips hasBusinessError, the caller gets statusCode -1 with
                    // an empty message; the server text is not passed on.
                    if (hasBusinessError(resString)) {
                        callback.onFailed(code, -1, "");
                    } else {
                        MeetingBookingResponse parsed = new Gson().fromJson(resString, MeetingBookingResponse.class);
                        callback.onSucceed(code, parsed);
                    }
                } catch (Exception e) {
                    // The try covers both getContent and parsing, so either failing ends here;
                    // e.getMessage() may be null.
                    if (callback != null) callback.onFailed(code, -1, e.getMessage());

                }

            }
        }, "bookMeeting");
    }

    /**
     * Sends the edited schedule with PUT. A null params returns silently without a callback.
     */
    public void updateMeetingInfo(int scheduleId, MeetingBookingRequestBean params,
                                  final HttpCallback<MeetingScheduleUpdateData> callback) {
        if (callback == null || params == null) return;

        // %s formats the int as plain decimal, e.g. scheduleId 42 gives
        // "/api/v3/rili/schedule/42".
        String url = String.format("/api/v3/rili/schedule/%s", scheduleId);
        // Uses mEditGson, whose exclusion is set up with Participant instead of DelParticipant.
        MeetingCommonHttpManager.getInstance().put(url, mEditGson.toJson(params),
                new HttpCallback() {
                    @Override
                    public void onFailed(int code, int statusCode, String msg) {
                        super.onFailed(code, statusCode, msg);
                        LogUtil.d(TAG, "onError");
                        if (callback != null) callback.onFailed(code, statusCode, msg);
                    }

                    @Override
                    public void onSucceedSource(int code, HttpResponse response) {
                        super.onSucceedSource(code, response);
                        String resString = response.getContent();
                        LogUtil.d(TAG, "onSuccess | response = " + resString);
                        try {
                            // Unlike bookMeeting, there is no empty-body or business-error check
                            // here. Gson returns null for empty input, so onSucceed can receive
                            // null data.
                            MeetingScheduleUpdateData updateData = new Gson().fromJson(resString, MeetingScheduleUpdateData.class);
                            if (callback != null) callback.onSucceed(code, updateData);
                        } catch (Exception e) {
                            if (callback != null) callback.onFailed(code, -1, e.getMessage());
                        }
                    }
                },
                "updateMeetingInfo");

    }

    /**
     * Removes members from a schedule. A null or zero-length array returns without a request or a
     * callback.
     */
    public void delMember(int scheduleId, MeetingBookingRequestBean.DelParticipant[] participants, final HttpCallback<BaseCommonResult> callback) {
        if (callback == null || participants == null || participants.length == 0) return;
        String url = String.format("/api/v3/rili/schedule-members/%s/del", scheduleId);
        Map<String, Object> params = new HashMap<>();
        // p stays null if serialization throws, and that null is passed to delete as the body.
        String p = null;
        try {
            params.put("participants", participants);
            // A plain Gson with no exclusion strategy, so every DelParticipant field it serializes
            // by default is sent, e.g. {"participants":[...]}.
            Gson gson = new Gson();
            p = gson.toJson(params);
        } catch (Exception ignored) {
        }

        // The JSON body rides on a DELETE request.
        MeetingCommonHttpManager.getInstance().delete(url, p,
                new HttpCallback() {
                    @Override
                    public void onFailed(int code, int statusCode, String msg) {
                        super.onFailed(code, statusCode, msg);
                        LogUtil.d(TAG, "onError");
                        if (callback != null) callback.onFailed(code, statusCode, msg);
                    }

                    @Override
                    public void onSucceedSource(int code, HttpResponse response) {
                        super.onSucceedSource(code, response);
                        String resString = response.getContent();
                        LogUtil.d(TAG, "onSuccess | response = " + resString);
                        try {
                            BaseCommonResult delData = new Gson().fromJson(resString, BaseCommonResult.class);
                            if (callback != null) callback.onSucceed(code, delData);
                        } catch (Exception e) {
                            if (callback != null) callback.onFailed(code, -1, e.getMessage());
                        }
                    }
                }, "delMember");
    }

    /**
     * Adds members. Unlike delMember, the Map is handed to post unserialized, so the manager
     * decides how the body is encoded.
     */
    public void addMember(int scheduleId, MeetingBookingRequestBean.Participant[] participants, final HttpCallback<BaseCommonResult> callback) {
        if (callback == null || participants == null || participants.length == 0) return;
        Map<String, Object> params = new HashMap<>();
        params.put("participants", participants);
        String url = String.format("/api/v3/rili/schedule-members/%s/add", scheduleId);
        // The same empty-array guard as delMember applies, so at least one participant is always
        // posted.
        MeetingCommonHttpManager.getInstance().post(url, params,
                new HttpCallback() {
                    @Override
                    public void onFailed(int code, int statusCode, String msg) {
                        super.onFailed(code, statusCode, msg);
                        LogUtil.d(TAG, "onError");
                        if (callback != null) callback.onFailed(code, statusCode, msg);
                    }

                    @Override
                    public void onSucceedSource(int code, HttpResponse response) {
                        super.onSucceedSource(code, response);
                        String resString = response.getContent();
                        LogUtil.d(TAG, "onSuccess | response = " + resString);
                        try {
                            BaseCommonResult addData = new Gson().fromJson(resString, BaseCommonResult.class);
                            if (callback != null) callback.onSucceed(code, addData);
                        } catch (Exception e) {
                            if (callback != null) callback.onFailed(code, -1, e.getMessage());
                        }
                    }
                }, "addMember");
    }

    /**
     * Fetches the RTC configuration. A typed callback lets the manager parse the response into
     * RtcConfig directly.
     */
    public void getRtcConfig(HttpCallback<RtcConfig> callback) {
        if (callback == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The provider query parameter is fixed, so only this provider's config is requested.
        params.put("provider", "agora");
        MeetingCommonHttpManager.getInstance()
                .get("/api/v3/rtc/config", params, null,
                        new HttpCallback<RtcConfig>() {
                            @Override
                            public void onSucceed(int code, RtcConfig data) {
                                super.onSucceed(code, data);
                                // A parsed but unsuccessful config is downgraded to failure. A
                                // null result gives onFailed(code, -1, "failed"), as does
                                // isSuccess() returning false.
                                if (data != null && data.isSuccess()) {
                                    callback.onSucceed(code, data);
                                } else {
                                    callback.onFailed(code, -1, "failed");
                                }
                            }

                            @Override
                            public void onFailed(int code, int statusCode, String msg) {
                                super.onFailed(code, statusCode, msg);
                                callback.onFailed(code, statusCode, msg);
                            }
                        },
                        "getRtcConfig")
                .request();
    }

    /**
     * Posts a location name and returns the resulting location bean, using the same empty-body and
     * business-error handling as bookMeeting.
     */
    public void getLocationId(String location, HttpCallback<MeetingBookingLocationBean> callback) {
        if (callback == null) return;

        Map<String, Object> params = new HashMap<>();

        // location is not checked, so a null name is put into the map as a null value.
        params.put("name", location);

        MeetingCommonHttpManager.getInstance().post("/api/v3/rili/schedule/location/create", params, new HttpCallback() {
            @Override
            public void onFailed(int code, int statusCode, String msg) {
                super.onFailed(code, statusCode, msg);
                LogUtil.d(TAG, "getLocationId onError");
                if (callback != null) callback.onFailed(code, statusCode, msg);
            }

            @Override
            public void onSucceedSource(int code, HttpResponse response) {
                super.onSucceedSource(code, response);
                try {
                    String resString = response.getContent();
                    LogUtil.d(TAG, "getLocationId onSuccess");
                    if (callback == null) return;

                    if (TextUtils.isEmpty(resString)) {
                        // An empty body yields an empty MeetingBookingLocationBean rather than
                        // null.
                        callback.onSucceed(code, new MeetingBookingLocationBean());
                        return;
                    }

                    if (hasBusinessError(resString)) {
                        callback.onFailed(code, -1, "");
                    } else {
                        MeetingBookingLocationBean parsed = new Gson().fromJson(resString, MeetingBookingLocationBean.class);
                        callback.onSucceed(code, parsed);
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailed(code, -1, e.getMessage());

                }
            }
        }, "getLocationId");
    }

}
