/*
 * Reports a chat box setting change: a numeric box type and an action string. It belongs to no
 * single chat, so getChatId returns "" and getAllUserId returns a new empty list.
 */
package com.velberia.kim.core.api.event;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KIMCoreBoxPropsResult implements KIMCoreEventResult {

    @SerializedName("boxType")
    public int boxType;

    @SerializedName("prop")
    public String prop;

    public KIMCoreBoxPropsResult(int boxType, String prop) {
        this.boxType = boxType;
        this.prop = prop;
    }

    @Override
    public String getChatId() {
        return "";
    }

    @Override
    public List<String> getAllUserId() {
        return new ArrayList<>();
    }
}
