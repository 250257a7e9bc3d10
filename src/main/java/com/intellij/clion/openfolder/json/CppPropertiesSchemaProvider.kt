/*
 * Gives the IDE's JSON support a bundled draft-4 schema for files whose name ends in
 * CppProperties.json. The schema is read from a classpath resource, is marked as embedded and is
 * kept out of the user's schema list. Both name methods return the same bundle message, which is
 * loaded on first use.
 */
package com.intellij.clion.openfolder.json

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import com.jetbrains.jsonSchema.extension.SchemaType
import com.jetbrains.jsonSchema.impl.JsonSchemaVersion

object CppPropertiesSchemaProvider : JsonSchemaFileProvider {
  private val ourPresentableName by lazy {
    CLionOpenFolderBundle.message("openfolder.cppproperties.schema.provider.factory.name")
  }

  /**
   * This is a suffix test, so any name ending in CppProperties.json matches, not only the exact
   * name.
   */
  override fun isAvailable(file: VirtualFile): Boolean {
    return file.name.endsWith("CppProperties.json")
  }

  override fun getName(): String {
    return ourPresentableName
  }

  override fun getSchemaFile(): VirtualFile? {
    return JsonSchemaProviderFactory.getResourceFile(this::class.java, "/schemas/CppProperties.schema.json")
  }

  override fun isUserVisible(): Boolean {
    return false
  }

  override fun getSchemaType(): SchemaType {
    return SchemaType.embeddedSchema
  }

  override fun getSchemaVersion(): JsonSchemaVersion {
    return JsonSchemaVersion.SCHEMA_4
  }

  override fun getPresentableName(): String {
    return ourPresentableName
  }
}
