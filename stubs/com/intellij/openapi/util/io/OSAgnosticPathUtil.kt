// Stand-in for the IDE's path helper: tells absolute paths of any OS apart from relative ones.
package com.intellij.openapi.util.io

object OSAgnosticPathUtil {
  /** Unix root, UNC path (\\server or //server) or drive path such as C:\ or C:/. */
  fun isAbsolute(path: String): Boolean =
    path.startsWith('/') || path.startsWith("\\\\") ||
      path.length > 2 && path[0].isLetter() && path[1] == ':' && (path[2] == '/' || path[2] == '\\')
}
