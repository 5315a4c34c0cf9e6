/*
 * Content made of items, each with optional text and an optional image URL string. Gson writes it
 * as content_type and items, and it mentions no users.
 */
package com.velberia.kim.core.api.content;

import com.google.gson.annotations.SerializedName;
import com.velberia.kim.core.model.MessageType;

import java.util.ArrayList;
import java.util.List;

/** Pictures with text; imageItemCount is how many pictures the message carries. */
public class KIMCorePicTextMessage extends KIMCoreMessageContent {

    /**
     * The TYPE_PIC_TEXT ordinal, written into the JSON beside the items.
     */
    @SerializedName("content_type")
    private final int contentType = type().ordinal();

    /**
     * Starts empty, so a new message counts zero images.
     */
    @SerializedName("items")
    private List<Item> items = new ArrayList<>();

    public static class Item implements java.io.Serializable {
        @SerializedName("text")
        public String text;

        @SerializedName("image")
        public String image;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Counts items with a non-null image; text-only items are skipped. Items of text+image, text
     * only and image only give 2.
     */
    public int getImageItemCount() {
        int count = 0;
        for (Item item : items) {
            if (item.image != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public MessageType type() {
        return MessageType.TYPE_PIC_TEXT;
    }

    @Override
    public List<String> userIds() {
        return new ArrayList<>();
    }
}
