/*
 * Reads the VS Code C/C++ properties file once, while the service is built. The file's URL goes
 * into a CCppPropertiesEntitySource, the chosen configuration's id into a CCppConfiguration, and
 * both into one CCppProperties. All fields are vals set in init, so this instance never sees later
 * edits to the file.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.clion.openfolder.json.diagnostics.findConfigurationId
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.VirtualFileUrl
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import java.nio.file.Path

class CCppPropertiesEntitySource(override val virtualFileUrl: VirtualFileUrl) : EntitySource

class CCppConfiguration(val name: String?)

class CCppProperties(val entitySource: EntitySource, val configuration: CCppConfiguration?)

/**
 * Reads the project's .vscode/c_cpp_properties.json; its first configuration is the active one, and
 * the resolve configuration made for it is added to the workspace.
 */
class CCppPropertiesService(project: Project) {
  val properties: CCppProperties?
  val configurations: List<OCResolveConfiguration>

  init {
    val file = project.basePath?.let {
      VirtualFileManager.getInstance().findFileByNioPath(Path.of(it, ".vscode", "c_cpp_properties.json"))
    }
    // This is null when the project has no base path or the file is absent. A file whose root is
    // not an object, whose configurations array is missing or empty, or whose first entry is not
    // an object still gives properties, but with a null configuration.
    properties = file?.let {
      val root = (PsiManager.getInstance(project).findFile(it) as? JsonFile)?.topLevelValue as? JsonObject
      val active = (root?.findProperty("configurations")?.value as? JsonArray)?.valueList?.firstOrNull() as? JsonObject
      CCppProperties(CCppPropertiesEntitySource(VirtualFileUrl(it.url)), active?.let { CCppConfiguration(active.findConfigurationId()) })
    }
    // At most one configuration is made, and a missing id becomes the empty name.
    configurations = listOfNotNull(properties?.configuration?.let { OCResolveConfiguration(it.name.orEmpty()) })
    OCWorkspace.getInstance(project).configurations += configurations
  }
}
