// Stand-in for the C/C++ engine's project models: the names of the models that are loaded.
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project

class CidrWorkspaceManager(@Suppress("UNUSED_PARAMETER") project: Project) {
  val loadedModels = mutableListOf<String>()

  val hasAnyLoadedModels: Boolean get() = loadedModels.isNotEmpty()

  companion object {
    fun getInstance(project: Project): CidrWorkspaceManager = project.getService(CidrWorkspaceManager::class.java)
  }
}
