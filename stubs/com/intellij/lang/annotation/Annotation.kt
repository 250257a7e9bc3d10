// Stand-in for the IDE's annotation API: the holder keeps what is reported on the element being annotated.
package com.intellij.lang.annotation

import com.intellij.psi.PsiElement

enum class HighlightSeverity { WARNING, ERROR }

interface Annotator {
  fun annotate(element: PsiElement, holder: AnnotationHolder)
}

fun interface AnnotationBuilder {
  fun create()
}

class AnnotationHolder {
  val annotations = mutableListOf<Pair<HighlightSeverity, String>>()

  fun newAnnotation(severity: HighlightSeverity, message: String) = AnnotationBuilder { annotations += severity to message }
}
