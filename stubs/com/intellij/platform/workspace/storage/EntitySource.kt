// Stand-in for the IDE's workspace model: where an entity comes from.
package com.intellij.platform.workspace.storage

class VirtualFileUrl(val url: String)

interface EntitySource {
  val virtualFileUrl: VirtualFileUrl? get() = null
}
