/*
 * Runtime-retained annotation naming the OpType values a class handles, so the list can be read by
 * reflection and the other types filtered out.
 */
package com.velberia.kim.core.ws.batch.opfilter;

import com.velberia.kim.proto.event.v3.EventTypeOuterClass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用于标记能够处理哪些opType, 进而能过滤掉不能处理的。
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface OpTypeFilter {

  EventTypeOuterClass.OpType[] opTypes();
}
