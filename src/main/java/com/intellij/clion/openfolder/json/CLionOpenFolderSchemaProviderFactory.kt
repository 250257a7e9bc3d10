package com.intellij.clion.openfolder.json

import com.intellij.openapi.project.Project
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory

/** Hands the bundled schemas of c_cpp_properties.json and CppProperties.json to the IDE. */
class CLionOpenFolderSchemaProviderFactory : JsonSchemaProviderFactory {
  override fun getProviders(project: Project): List<JsonSchemaFileProvider> {
    // Offered for every project; each provider's isAvailable picks its files, by name in any
    // folder.
    return listOf(CCppPropertiesSchemaProvider, CppPropertiesSchemaProvider)
  }
}
