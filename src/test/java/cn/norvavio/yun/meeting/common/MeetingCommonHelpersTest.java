/*
 * Checks four shared helpers of the common meeting module. EncryptDecryptUtil round-trips text
 * under a key. ApiSupportUtil appends a supports parameter that changes as codes are added and
 * removed. ChannelUtil picks between the client, SDK and default channels. FunctionConfigManager
 * builds its function black list on initConfig and empties it on onClear. ApiSupportUtil,
 * ChannelUtil and FunctionConfigManager keep state that outlives a test, so the tests put it back
 * where they change it.
 */
package cn.norvavio.yun.meeting.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.util.ApiSupportUtil;
import cn.norvavio.yun.meeting.common.util.ChannelUtil;
import cn.norvavio.yun.meeting.common.util.EncryptDecryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingCommonHelpersTest {

    @Test
    public void aSessionEncryptedUnderAKeyDecryptsOnlyUnderThatKey() throws Exception {
        // Encrypting must give non-empty text that the same key turns back into the original JSON.
        String sealed = EncryptDecryptUtil.INSTANCE.encrypt("shared-key", "{\"wps_sid\":\"s-1\"}");

        assertNotEquals("", sealed);
        assertEquals("{\"wps_sid\":\"s-1\"}", EncryptDecryptUtil.INSTANCE.decrypt("shared-key", sealed));
        // A null key gives an empty string rather than an exception.
        assertEquals("", EncryptDecryptUtil.INSTANCE.encrypt(null, "x"));
        // A wrong key may either throw or return other text; either outcome passes, and only
        // getting the original text back fails.
        try {
            assertNotEquals("{\"wps_sid\":\"s-1\"}", EncryptDecryptUtil.INSTANCE.decrypt("other-key", sealed));
        } catch (javax.crypto.BadPaddingException expected) {
            // a wrong key mostly fails the padding check
        }
    }

    @Test
    public void theWebsocketUrlCarriesTheClientCapabilities() {
        ApiSupportUtil support = new ApiSupportUtil();
        // With no extra codes the supports value is 3, appended with ? because the URL has no
        // query.
        assertEquals("wss://h/ws?supports=3", support.addSupportParameter("wss://h/ws"));
        support.addSupportCode(ApiSupportUtil.SUPPORT_RTC_BACKGROUND);
        // Adding SUPPORT_RTC_BACKGROUND raises the value to 19, and since the URL already has a
        // query it is appended with &.
        assertEquals("wss://h/ws?a=1&supports=19", support.addSupportParameter("wss://h/ws?a=1"));
        // Removing the code puts the default back for later tests, and a blank URL gives an empty
        // string.
        support.removeSupportCode(ApiSupportUtil.SUPPORT_RTC_BACKGROUND);
        assertEquals("", support.addSupportParameter(" "));
    }

    @Test
    public void theClientChannelWinsOverTheSdkAndCommonChannels() {
        // The channels are static state, so the finally block resets both to "" for the tests that
        // follow.
        ChannelUtil.Companion.setSdkChannel("sdk");
        try {
            // With only the SDK channel set, getChannel returns it with the flag false.
            assertEquals(new ChannelUtil.ChannelBean("sdk", false), ChannelUtil.Companion.getChannel());
            ChannelUtil.Companion.setClientChannel("client");
            assertEquals("client", ChannelUtil.Companion.getChannelToSDK().getChannel());
        } finally {
            ChannelUtil.Companion.setClientChannel("");
            ChannelUtil.Companion.setSdkChannel("");
        }
        // With both channels cleared, the default channel comes back with its flag true.
        assertEquals(new ChannelUtil.ChannelBean("kmeeting", true), ChannelUtil.Companion.getChannelToSDK());
    }

    @Test
    public void theHostFlavorDecidesTheBlackListAndInitStartsItAnew() {
        FunctionConfigManager config = FunctionConfigManager.getInstance();
        // initConfig builds the black list afresh, so the chat entry added just before is gone
        // afterwards.
        config.addFuncToBlackList(FunctionConfigManager.FUNCTION_CHAT);
        config.initConfig();

        // this app's package is of the WPS flavor: only screen sharing is off
        assertFalse(config.isFuncAvailable(FunctionConfigManager.FUNCTION_SHARE_SCREEN));
        assertTrue(config.isFuncAvailable(FunctionConfigManager.FUNCTION_CHAT));
        assertTrue(config.isFuncAvailable(FunctionConfigManager.FUNCTION_RILI));
        // onClear empties the list, which makes screen sharing available again.
        config.onClear();
        assertTrue(config.isFuncAvailable(FunctionConfigManager.FUNCTION_SHARE_SCREEN));
    }
}
