/*
 * Turns one page of the box list reply into BoxItem objects, and keeps the paging values
 * nextOffset and hasNext alongside them.
 */
package com.velberia.kim.core.chat.dto

import com.velberia.kim.proto.kim.chat.box.v3.BoxTypeOuterClass

class BoxListResponse(response: BoxTypeOuterClass.ListBoxesResponse) {
    var nextOffset = 0
    var hasNext = false
    var boxes: List<BoxItem>

    init {
        nextOffset = response.nextOffset
        hasNext = response.hasNext
        boxes = response.boxesList.map {
            BoxItem(it)
        }
    }
}
