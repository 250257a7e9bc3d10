// Stand-in for the IDE's JSON PSI, built from the file's text by Jackson. A property's children are
// its key, a string literal, and its value.
package com.intellij.json.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import tools.jackson.core.JacksonException
import tools.jackson.core.JsonParser
import tools.jackson.core.JsonToken
import tools.jackson.core.ObjectReadContext
import tools.jackson.core.json.JsonFactory
import tools.jackson.core.json.JsonReadFeature

abstract class JsonElement(parent: PsiElement, textOffset: Int) : PsiElement(parent, textOffset)

open class JsonValue(parent: PsiElement, textOffset: Int) : JsonElement(parent, textOffset)

class JsonObject(parent: PsiElement, textOffset: Int) : JsonValue(parent, textOffset) {
  fun findProperty(name: String): JsonProperty? = children.firstOrNull { it is JsonProperty && it.name == name } as JsonProperty?
}

class JsonArray(parent: PsiElement, textOffset: Int) : JsonValue(parent, textOffset) {
  val valueList: List<JsonValue> get() = children.map { it as JsonValue }
}

class JsonProperty(parent: PsiElement, textOffset: Int, val name: String) : JsonElement(parent, textOffset) {
  val value: JsonValue? get() = children.getOrNull(1) as JsonValue?
}

class JsonStringLiteral(parent: PsiElement, textOffset: Int, val value: String) : JsonValue(parent, textOffset)

class JsonBooleanLiteral(parent: PsiElement, textOffset: Int, val value: Boolean) : JsonValue(parent, textOffset)

/** Comments and trailing commas are allowed; the tree stops where the text stops being JSON. */
class JsonFile(project: Project, virtualFile: VirtualFile) : PsiFile(project, virtualFile) {
  val topLevelValue: JsonValue? get() = children.firstOrNull() as JsonValue?

  init {
    try {
      // A parse error is swallowed and leaves the tree as built so far. The IDE's JSON parser
      // instead recovers and still builds elements for the rest of the file.
      factory.createParser(ObjectReadContext.empty(), virtualFile.readText()).use { it.nextToken(); it.readValue(this) }
    } catch (_: JacksonException) {
    }
  }

  private fun JsonParser.readValue(parent: PsiElement) {
    val offset = currentTokenLocation().charOffset.toInt()
    when (currentToken()) {
      JsonToken.START_OBJECT -> JsonObject(parent, offset).let { container ->
        while (nextToken() == JsonToken.PROPERTY_NAME) {
          val property = JsonProperty(container, currentTokenLocation().charOffset.toInt(), currentName())
          JsonStringLiteral(property, property.textOffset, property.name)
          nextToken()
          readValue(property)
        }
      }
      JsonToken.START_ARRAY -> JsonArray(parent, offset).let { container ->
        while (nextToken() != JsonToken.END_ARRAY) readValue(container)
      }
      JsonToken.VALUE_STRING -> JsonStringLiteral(parent, offset, string)
      JsonToken.VALUE_TRUE, JsonToken.VALUE_FALSE -> JsonBooleanLiteral(parent, offset, booleanValue)
      else -> JsonValue(parent, offset)
    }
  }

  companion object {
    val factory: JsonFactory = JsonFactory.builder()
      .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS, JsonReadFeature.ALLOW_TRAILING_COMMA).build()
  }
}
