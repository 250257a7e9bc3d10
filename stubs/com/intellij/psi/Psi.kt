// Stand-in for the IDE's PSI: a tree of elements over a file's text.
package com.intellij.psi

import com.intellij.json.psi.JsonFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class PsiElement(val parent: PsiElement?, val textOffset: Int) {
  val children = mutableListOf<PsiElement>()

  init {
    parent?.children?.add(this)
  }

  open val project: Project get() = parent!!.project

  open val containingFile: PsiFile? get() = parent?.containingFile
}

open class PsiFile(override val project: Project, val virtualFile: VirtualFile?) : PsiElement(null, 0) {
  override val containingFile: PsiFile get() = this
}

/** Builds a file's tree each time it is asked; JSON is the only language it knows. */
class PsiManager(private val project: Project) {
  fun findFile(file: VirtualFile): PsiFile? = if (file.name.endsWith(".json")) JsonFile(project, file) else null

  companion object {
    /**
     * New manager each call; the IDE keeps one per project.
     */
    fun getInstance(project: Project) = PsiManager(project)
  }
}
