/*
 * Carries the store key of the storage unit that a successful upload went to.
 */
package com.velberia.kim.core.upload

class UploadResult(val storeKey: String)
