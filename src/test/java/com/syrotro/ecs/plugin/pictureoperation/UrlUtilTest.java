/*
 * Checks two UrlUtil helpers: reading one query value, which gives an empty string when the name
 * is absent, and replacing a named parameter's value, which leaves the URL unchanged when the new
 * value is empty.
 */
package com.syrotro.ecs.plugin.pictureoperation;

import static org.junit.Assert.assertEquals;

import com.syrotro.ecs.plugin.pictureoperation.util.UrlUtil;

import org.junit.Test;

public class UrlUtilTest {

    @Test
    public void readsAQueryValueAndReplacesTheAccessToken() {
        assertEquals("2", UrlUtil.getValueByName("https://h/p?x=1&t=2", "t"));
        assertEquals("", UrlUtil.getValueByName("https://h/p?x=1", "t"));
        assertEquals("u?accessToken=new&x=1", UrlUtil.replaceAccessTokenReg("u?accessToken=old&x=1", "accessToken", "new"));
        assertEquals("u?accessToken=old", UrlUtil.replaceAccessTokenReg("u?accessToken=old", "accessToken", ""));
    }
}
