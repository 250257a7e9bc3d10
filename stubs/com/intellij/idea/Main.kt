// Stand-in for the IDE: opens a folder as a project, loads the plug-in of META-INF/plugin.xml and
// prints, for each .json file below the folder, its schema providers, their schema problems and the
// annotations of the JSON annotators.
package com.intellij.idea

import com.intellij.json.psi.JsonFile
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory
import com.jetbrains.jsonSchema.impl.JsonSchemaVersion
import com.networknt.schema.SchemaRegistry
import com.networknt.schema.SpecificationVersion
import org.w3c.dom.Element
import tools.jackson.databind.json.JsonMapper
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.io.path.extension
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText

fun main(args: Array<String>) {
  openFolder(Path.of(args.single())).forEach(::println)
}

/** What the IDE reports for the folder, one line each. */
fun openFolder(folder: Path): List<String> {
  val root = folder.toAbsolutePath().normalize()
  val pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(Project::class.java.getResourceAsStream("/META-INF/plugin.xml"))
  fun extensions(tag: String, attribute: String, filter: (Element) -> Boolean = { true }) =
    pluginXml.getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }
      .filter(filter).map { it.getAttribute(attribute) }

  val hostServices = listOf(OCWorkspace::class.java.name, CidrWorkspaceManager::class.java.name)
  // Only services named in plugin.xml plus these two can be looked up, whereas the IDE also
  // provides the services of every other loaded plug-in.
  val project = Project(root.toString(), extensions("projectService", "serviceImplementation") + hostServices)
  if (Files.exists(root.resolve("CMakeLists.txt"))) {
    // A plain stand-in of a loaded CMake model: it parses nothing.
    CidrWorkspaceManager.getInstance(project).loadedModels += "CMake"
    OCWorkspace.getInstance(project).configurations += OCResolveConfiguration("CMake")
  }
  val annotators = extensions("annotator", "implementationClass") { it.getAttribute("language") == "JSON" }
    .map { Class.forName(it).getConstructor().newInstance() as Annotator }
  val providers = extensions("ProviderFactory", "implementation")
    .flatMap { (Class.forName(it).getConstructor().newInstance() as JsonSchemaProviderFactory).getProviders(project) }

  val lines = mutableListOf<String>()
  val paths = Files.walk(root).use { walk -> walk.filter { it.isRegularFile() && it.extension == "json" }.sorted().toList() }
  for (path in paths) {
    val shown = root.relativize(path)
    val text = path.readText()
    val file = VirtualFileManager.getInstance().findFileByNioPath(path)!!
    for (provider in providers.filter { it.isAvailable(file) }) {
      lines += "$shown: schema: ${provider.getPresentableName()}"
      // The networknt validator checks schemas here, so problem texts follow that library, while
      // the IDE reports schema problems through its own checker with its own wording.
      val version = when (provider.getSchemaVersion()) { JsonSchemaVersion.SCHEMA_4 -> SpecificationVersion.DRAFT_4 }
      val schema = SchemaRegistry.withDefaultDialect(version).getSchema(provider.getSchemaFile()!!.readText())
      val problems = try {
        schema.validate(mapper.readTree(text)).map { it.toString() }
      } catch (e: Exception) {
        listOf(e.message.orEmpty().lineSequence().first())
      }
      problems.forEach { lines += "$shown: schema problem: $it" }
    }
    fun PsiElement.annotate() {
      val holder = AnnotationHolder()
      annotators.forEach { it.annotate(this, holder) }
      val before = text.substring(0, textOffset)
      for ((severity, message) in holder.annotations) {
        lines += "$shown:${before.count { it == '\n' } + 1}:${textOffset - before.lastIndexOf('\n')}: $severity: $message"
      }
      children.forEach { it.annotate() }
    }
    PsiManager.getInstance(project).findFile(file)?.annotate()
  }
  return lines
}

private val mapper = JsonMapper.builder(JsonFile.factory).build()
