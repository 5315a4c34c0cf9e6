/*
 * Serializable holder pairing a push token with its type; both fields may be null.
 */
package com.norvavio.woa.sdk.push

import java.io.Serializable

class PushToken : Serializable{

    @JvmField
    var type : String? = null

    @JvmField
    var token : String? = null
}
