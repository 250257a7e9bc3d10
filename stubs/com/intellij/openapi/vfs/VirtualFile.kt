// Stand-in for the IDE's virtual file system: a file is known by its URL.
package com.intellij.openapi.vfs

import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

open class VirtualFile(val url: String) {
  val name: String get() = url.substringAfterLast('/')

  fun readText(): String = URI(url).toURL().readText()
}

class VirtualFileManager {
  fun findFileByNioPath(path: Path): VirtualFile? =
    if (Files.isRegularFile(path)) VirtualFile(path.toUri().toString()) else null

  companion object {
    private val instance = VirtualFileManager()

    fun getInstance() = instance
  }
}
