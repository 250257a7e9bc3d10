// Stand-in for the C/C++ engine's language standards: the C and C++ standards, in their plain and GNU dialects.
package com.jetbrains.cidr.lang

class OCLanguageStandard private constructor(val id: String) {
  companion object {
    private fun ids(prefixes: List<String>, years: List<String>) = prefixes.flatMap { prefix -> years.map { prefix + it } }

    private val ids = ids(listOf("c", "gnu"), listOf("89", "99", "11", "17", "23")) +
      ids(listOf("c++", "gnu++"), listOf("98", "03", "11", "14", "17", "20", "23"))

    fun findLanguageStandardById(id: String): OCLanguageStandard? = if (id in ids) OCLanguageStandard(id) else null
  }
}
