package com.intellij.clion.openfolder.json

/**
 * Splits at the first '='; the value may span lines, e.g. "V(...)=" gives ("V(...)", "").
 */
private val DEFINE = Regex("""([A-Za-z_]\w*(?:\(\s*(?:[A-Za-z_]\w*\s*,\s*)*(?:[A-Za-z_]\w*|\.\.\.)?\s*\))?)(?:=(.*))?""", RegexOption.DOT_MATCHES_ALL)

/**
 * Reads a define entry written as NAME, NAME=value or NAME(args)=value into its name (with the
 * parameter list) and value; null when the entry is not a define.
 */
fun parseDefine(define: String): Pair<String, String?>? =
  DEFINE.matchEntire(define)?.let { it.groupValues[1] to it.groups[2]?.value }
