/*
 * Converts a job's Data to a JSON object of string pairs and back with Gson, for JobSpec.data.
 */
package com.norvavio.woa.lib.jobmanager.impl

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norvavio.woa.lib.jobmanager.Data

class JsonDataSerializer {
    private val gson = Gson()

    fun serialize(data: Data): String = gson.toJson(data.values)

    fun deserialize(json: String): Data {
        // A JSON null gives empty Data.
        val map: Map<String, String>? = gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
        return Data(map ?: emptyMap())
    }
}
