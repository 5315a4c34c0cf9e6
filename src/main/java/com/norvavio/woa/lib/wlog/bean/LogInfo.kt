package com.norvavio.woa.lib.wlog.bean

import com.google.gson.annotations.JsonAdapter
import com.norvavio.woa.lib.wlog.util.LogInfoTypeAdapter

/** One log entry as written to the file (empty fields are left out of the JSON). */
@JsonAdapter(LogInfoTypeAdapter::class)
class LogInfo(val tag: String, val msg: String, val affix: String)
