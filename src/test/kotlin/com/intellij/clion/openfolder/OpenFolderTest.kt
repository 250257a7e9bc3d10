/*
 * Runs the plug-in end to end through openFolder. Each call writes files into a fresh numbered
 * subfolder of a JUnit temp directory, opens it, and compares the printed lines (schema names,
 * schema problems, and annotations with line:column positions) with expected text built from the
 * message bundle. A CMakeLists.txt in the folder makes the harness report a loaded project model,
 * and the mergeConfigurations checks depend on that.
 */
package com.intellij.clion.openfolder

import com.intellij.clion.openfolder.json.parseDefine
import com.intellij.idea.openFolder
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.writeText

class OpenFolderTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Gives each open call its own subfolder, so several opens in one test never see each other's
   * files.
   */
  private var folders = 0

  /** Opens a new folder holding [files] as the IDE does, with the plug-in of plugin.xml loaded. */
  private fun open(vararg files: Pair<String, String>): List<String> {
    val folder = dir.resolve("${folders++}")
    files.forEach { (name, text) -> folder.resolve(name).createParentDirectories().writeText(text) }
    return openFolder(folder)
  }

  /** The annotations of an active file whose configurations are [configurations]. */
  private fun annotations(configurations: String, cmake: Boolean = false): List<String> {
    val file = ".vscode/c_cpp_properties.json" to """{"configurations": [$configurations]}"""
    // substringAfter cuts off the path and position, so "f:1:2: WARNING: m" becomes "WARNING: m".
    // Schema lines are then dropped, leaving only annotation texts.
    return (if (cmake) open(file, "CMakeLists.txt" to "") else open(file))
      .map { it.substringAfter(": ") }.filterNot { it.startsWith("schema") }
  }

  private fun warning(key: String, vararg params: Any) =
    "WARNING: " + CLionOpenFolderBundle.message("openfolder.diagnostics.error.$key", *params)

  @Test
  fun `defines are read as NAME, NAME=value or NAME(args)=value`() {
    assertEquals("FOO" to null, parseDefine("FOO"))
    assertEquals("F(a, b)" to "a+b", parseDefine("F(a, b)=a+b"))
    assertEquals("V(...)" to "", parseDefine("V(...)="))
    // These are rejected in turn: an empty entry, one with no name, a name starting with a digit,
    // a space, an unclosed parameter list, and a parameter that is not an identifier.
    listOf("", "=1", "1FOO", "FOO BAR", "F(a=1", "F(1)=1").forEach { assertEquals(null, parseDefine(it)) }
  }

  @Test
  fun `each properties file gets its schema and the problems it finds`() {
    val badC = """{"version": "4", "configurations": [{"name": "A"}]}"""
    val badCpp = """{"configurations": [{"name": "A", "defines": "X"}]}"""
    // other.json gets no schema, while both files under good/ get theirs with no problems, so the
    // match follows the file name and not the .vscode folder.
    val lines = open(".vscode/c_cpp_properties.json" to badC, "CppProperties.json" to badCpp, "other.json" to "{}",
                     "good/c_cpp_properties.json" to """{"version": 4}""", "good/CppProperties.json" to """{"environments": []}""")
    // The order comes from the sorted walk: ".vscode" < "CppProperties.json" < "good" because '.'
    // < 'C' < 'g', and within good/ the uppercase 'C' sorts before 'c'.
    assertEquals(listOf(
      ".vscode/c_cpp_properties.json: schema: c_cpp_properties.json",
      ".vscode/c_cpp_properties.json: schema problem: /version: string found, integer expected",
      "CppProperties.json: schema: CppProperties.json",
      "CppProperties.json: schema problem: /configurations/0/defines: string found, array expected",
      "good/CppProperties.json: schema: CppProperties.json",
      "good/c_cpp_properties.json: schema: c_cpp_properties.json",
    ), lines)
  }

  @Test
  fun `the active configuration of the active file is checked`() {
    val active = """{
      |  "env": {},
      |  "configurations": [
      |    {
      |      "name": "Linux",
      |      "compilerPath": "bin/gcc",
      |      "cppStandard": "c++31",
      |      "defines": ["FOO=1", "=1"],
      |      "intelliSenseMode": "gcc-x64",
      |      "mergeConfigurations": false
      |    },
      |    {"name": "Other", "compilerPath": "gcc", "cppStandard": "c++31", "browse": {}}
      |  ]
      |}""".trimMargin()
    val file = ".vscode/c_cpp_properties.json"
    // Positions are 1-based line and column. For example, the '[' of configurations sits at 3:21
    // after two spaces, the 16-character key and ": ". The second configuration has a relative
    // path and a bad standard, yet it adds nothing, since only the first is checked. A set is
    // compared because annotation order is not asserted.
    assertEquals(setOf(
      "$file:2:3: ${warning("unsupported.field", "env")}",
      "$file:3:21: ${warning("multiple.configurations")}",
      "$file:6:23: ERROR: ${CLionOpenFolderBundle.message("openfolder.diagnostics.error.relative.compiler.path")}",
      "$file:7:22: ${warning("unknown.language.standard")}",
      "$file:8:28: ${warning("define.parsing.failed")}",
      "$file:9:7: ${warning("unsupported.field", "intelliSenseMode")}",
      "$file:10:30: ${warning("no.merge.with.project.model")}",
    ), open(file to active, "CMakeLists.txt" to "").filterNot { "schema" in it }.toSet())
  }

  @Test
  fun `mergeConfigurations is checked against the loaded project model`() {
    val compiler = """"name": "A", "compilerPath": "/usr/bin/gcc""""
    // An absent mergeConfigurations warns when a model is loaded and is silent without one.
    // Explicit false behaves the same way.
    assertEquals(listOf(warning("no.merge.with.project.model")), annotations("{$compiler}", cmake = true))
    assertEquals(emptyList<String>(), annotations("{$compiler}"))
    // Merging with a custom compiler always warns; merging also warns about the missing model
    // unless CMake is loaded.
    assertEquals(listOf(warning("custom.compiler.with.merge"), warning("merge.without.model")),
                 annotations("""{$compiler, "mergeConfigurations": true}"""))
    assertEquals(listOf(warning("custom.compiler.with.merge")), annotations("""{$compiler, "mergeConfigurations": true}""", cmake = true))
    assertEquals(listOf(warning("no.merge.with.project.model")), annotations("""{"name": "A", "mergeConfigurations": false}""", cmake = true))
    assertEquals(emptyList<String>(), annotations("""{"name": "A", "mergeConfigurations": false}"""))
  }

  @Test
  fun `a properties file outside vscode is not checked`() {
    val relative = """{"name": "B", "compilerPath": "gcc", "cStandard": "c2x", "defines": [""]}"""
    // The same content under .vscode would report a relative compiler, an unknown standard and an
    // empty define. At the folder root it yields only schema lines.
    assertEquals(emptyList<String>(), open("c_cpp_properties.json" to """{"configurations": [$relative]}""").filterNot { "schema" in it })
  }
}
