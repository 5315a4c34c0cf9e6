package com.norvavio.woa.lib.jobmanager

/** The string values a job keeps between runs and across restarts. */
class Data(val values: Map<String, String>) {
    /** The value under key, "" when none was put. */
    fun getString(key: String): String = values[key].orEmpty()

    class Builder {
        private val values = HashMap<String, String>()

        fun putString(key: String, value: String?): Builder {
            if (value != null) {
                values[key] = value
            }
            return this
        }

        fun build(): Data = Data(HashMap(values))
    }
}
