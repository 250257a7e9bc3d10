// Stand-in for the C/C++ engine's workspace: the resolve configurations that the loaded models add.
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project

class OCResolveConfiguration(val name: String)

class OCWorkspace(@Suppress("UNUSED_PARAMETER") project: Project) {
  val configurations = mutableListOf<OCResolveConfiguration>()

  companion object {
    fun getInstance(project: Project): OCWorkspace = project.getService(OCWorkspace::class.java)
  }
}
