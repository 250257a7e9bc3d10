/*
 * Looks up texts by key in the messages.CLionOpenFolderBundle resource, filling in parameters.
 */
package com.intellij.clion.openfolder

import com.intellij.DynamicBundle

object CLionOpenFolderBundle : DynamicBundle("messages.CLionOpenFolderBundle") {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
