/*
 * String values for upload storage spaces, plus a source-only StringDef. Lint can then flag
 * arguments other than "chat" or "avatar".
 */
package com.velberia.kim.core;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constant {

    private Constant() {
    }

    /** Storage spaces an upload may go to. */
    @StringDef({MEDIA_UPLOAD_TYPE_CHAT, MEDIA_UPLOAD_TYPE_AVATAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MEDIA_UPLOAD_TYPE {
    }

    public static final String MEDIA_UPLOAD_TYPE_CHAT = "chat";
    public static final String MEDIA_UPLOAD_TYPE_AVATAR = "avatar";
}
