// Stand-in for the IDE's JSON schema extension API.
package com.jetbrains.jsonSchema.extension

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.impl.JsonSchemaVersion

/**
 * This stub has only embeddedSchema, whereas the IDE's SchemaType also has schema, userSchema and
 * remoteSchema.
 */
enum class SchemaType { embeddedSchema }

interface JsonSchemaFileProvider {
  fun isAvailable(file: VirtualFile): Boolean
  fun getName(): String
  fun getSchemaFile(): VirtualFile?
  fun isUserVisible(): Boolean
  fun getSchemaType(): SchemaType
  fun getSchemaVersion(): JsonSchemaVersion
  fun getPresentableName(): String
}

interface JsonSchemaProviderFactory {
  fun getProviders(project: Project): List<JsonSchemaFileProvider>

  companion object {
    fun getResourceFile(baseClass: Class<*>, resourcePath: String): VirtualFile? =
      baseClass.getResource(resourcePath)?.let { VirtualFile(it.toString()) }
  }
}
