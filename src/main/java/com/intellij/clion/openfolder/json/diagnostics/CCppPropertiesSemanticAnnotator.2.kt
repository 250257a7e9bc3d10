package com.intellij.clion.openfolder.json.diagnostics

import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonElement
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral

internal val UNSUPPORTED_TOP_FIELD_NAMES = setOf(
  "env",
  "enableConfigurationSquiggles",
)
internal val UNSUPPORTED_CONFIGURATION_FIELD_NAMES = setOf(
  "intelliSenseMode",
  "configurationProvider",
  "windowsSdkVersion",
  "dotConfig",
  "customConfigurationVariables",
  "browse",
  "recursiveIncludes",
)

internal fun JsonObject.findConfigurationId(): String? {
  val name = findProperty("name")
  // Null when "name" is missing or its value is not a string literal.
  return (name?.value as? JsonStringLiteral)?.value
}

// Walks up from the element to the object that is an item of the "configurations" array.
internal fun findCorrespondingConfiguration(element: JsonElement): JsonObject? {
  var current: JsonElement? = element
  while (current != null) {
    val container = current as? JsonObject
    val array = container?.parent as? JsonArray
    val root = array?.parent as? JsonProperty
    // Stops at the first object sitting directly in an array under a property named
    // "configurations", even when that property is nested rather than top-level.
    if (root?.name == "configurations") {
      return container
    }
    // The walk ends with null when a parent is not a JsonElement, such as the file itself.
    current = current.parent as? JsonElement
  }
  return null
}
