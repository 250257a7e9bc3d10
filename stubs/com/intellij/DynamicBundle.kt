// Stand-in for the IDE's message bundle: texts from a properties resource, formatted with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

open class DynamicBundle(private val pathToBundle: String) {
  fun getMessage(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle(pathToBundle, Locale.ROOT, javaClass.classLoader).getString(key), *params)
}
