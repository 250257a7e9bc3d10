/*
 * Highlights problems in the active c_cpp_properties file as the editor annotates it element by
 * element. For each JSON element, annotate first confirms that the file is the one the properties
 * service loaded, then runs a fixed chain of checks. The first check that reports stops the chain,
 * so this annotator puts at most one message on an element. Most checks fire only inside the
 * configuration object whose name matches the service's active configuration, which is located
 * through findCorrespondingConfiguration and findConfigurationId. The merge checks compare the
 * mergeConfigurations flag with the configurations the workspace holds.
 */
package com.intellij.clion.openfolder.json.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.json.parseDefine
import com.intellij.clion.openfolder.workspace.CCppPropertiesService
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonElement
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager

class CCppPropertiesSemanticAnnotator : Annotator, DumbAware {
  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    if (element !is JsonElement) return
    val project = element.project
    val configurationsService = project.service<CCppPropertiesService>()
    // Nothing is reported while the service has no loaded properties.
    val cppProperties = configurationsService.properties ?: return

    val containingFile = element.containingFile ?: return
    val currentJsonFile = containingFile.virtualFile ?: return
    // The file is matched by URL against the entity source of the loaded properties, so every
    // other JSON file, including a second properties file, gets no diagnostics here.
    val activePropertiesFileUrl = cppProperties.entitySource.virtualFileUrl?.url ?: return

    if (currentJsonFile.url != activePropertiesFileUrl) {
      return
    }

    // current file [and json object] has active properties

    if (maybeReportMultipleConfigurationsWarning(element, holder)) return
    // The top-level field check runs before the configuration filter below, so a property with one
    // of these names is flagged wherever it sits in the file.
    if (maybeReportUnsupportedFieldWarning(element, holder, UNSUPPORTED_TOP_FIELD_NAMES)) return
    val correspondingConfiguration = findCorrespondingConfiguration(element)
    val correspondingConfigurationId = correspondingConfiguration?.findConfigurationId()
    // This skips elements that belong to a configuration other than the active one. An element
    // outside every configuration has a null id, so it goes on only when the active
    // configuration's name is also null.
    if (correspondingConfigurationId != cppProperties.configuration?.name) return

    if (maybeReportUnknownLanguageStandardWarning(element, holder, correspondingConfiguration)) return
    if (maybeReportUnsupportedFieldWarning(element, holder, UNSUPPORTED_CONFIGURATION_FIELD_NAMES)) return

    // Order matters here: each check returns true once it reports, and the checks after it are
    // skipped for that element.
    if (maybeReportMissingMergeWithModelWarning(element, holder, correspondingConfiguration)) return
    if (maybeReportInvalidDefineWarning(element, holder, correspondingConfiguration)) return
    if (maybeReportRelativeCompilerPathError(element, holder, correspondingConfiguration)) return
    if (maybeReportCustomCompilerWithMergeWarning(element, holder, correspondingConfiguration)) return
    if (maybeReportMergeWithNoModelWarning(element, holder, correspondingConfiguration)) return
    if (maybeReportNoMergeWithModelWarning(element, holder, correspondingConfiguration)) return
  }

  private fun maybeReportMultipleConfigurationsWarning(jsonElement: JsonElement,
                                                       holder: AnnotationHolder): Boolean {
    // Fires on the array value of any property named configurations that holds two or more items,
    // and the warning covers the whole array.
    if (jsonElement is JsonArray) {
      if ((jsonElement.parent as? JsonProperty)?.name == "configurations"
          && jsonElement.valueList.size > 1) {
        holder.newAnnotation(HighlightSeverity.WARNING,
                             CLionOpenFolderBundle.message("openfolder.diagnostics.error.multiple.configurations"))
          .create()
        return true
      }
    }
    return false
  }

  private fun maybeReportUnsupportedFieldWarning(element: PsiElement,
                                                 holder: AnnotationHolder,
                                                 unsupportedNames: Set<String>): Boolean {
    // Only a property element is tested, so the warning spans both the key and its value.
    val property = element as? JsonProperty ?: return false
    if (unsupportedNames.contains(property.name)) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.unsupported.field", property.name))
        .create()
      return true
    }
    return false
  }

  private fun maybeReportRelativeCompilerPathError(element: PsiElement,
                                                   holder: AnnotationHolder,
                                                   activeConfiguration: JsonObject?): Boolean {
    val value = element as? JsonStringLiteral ?: return false
    val property = value.parent as? JsonProperty ?: return false

    // A property's key is also a string literal child, so this line keeps only the value, for
    // example the path in "compilerPath": "bin/gcc".
    if (property.value != value) return false
    if (property.name != "compilerPath") return false
    if (property.parent != activeConfiguration) return false

    // An absolute path in either Unix or Windows form passes, while a value such as bin/gcc is
    // reported as an error.
    if (!OSAgnosticPathUtil.isAbsolute(value.value)) {
      holder.newAnnotation(HighlightSeverity.ERROR,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.relative.compiler.path"))
        .create()
      return true
    }

    return false
  }

  private fun maybeReportCustomCompilerWithMergeWarning(element: PsiElement,
                                                        holder: AnnotationHolder,
                                                        activeConfiguration: JsonObject?): Boolean {
    // This check works on the property rather than its string, so its warning can appear alongside
    // the relative-path error, which sits on the value literal.
    val property = element as? JsonProperty ?: return false

    if (property.name != "compilerPath") return false
    if (property.parent != activeConfiguration) return false
    val mergeProperty = activeConfiguration?.findProperty("mergeConfigurations")
    // A missing flag or a value that is not a boolean gives null, and then no warning is shown.
    val mergeValue = (mergeProperty?.value as? JsonBooleanLiteral)?.value

    if (mergeValue == true) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.custom.compiler.with.merge"))
        .create()
      return true
    }

    return false
  }

  private fun maybeReportInvalidDefineWarning(element: PsiElement,
                                              holder: AnnotationHolder,
                                              activeConfiguration: JsonObject?): Boolean {
    val value = element as? JsonStringLiteral ?: return false
    // Matches each string item of the defines array in the active configuration, and an item for
    // which parseDefine returns null is reported.
    val array = value.parent as? JsonArray ?: return false
    val property = array.parent as? JsonProperty ?: return false

    if (property.name != "defines") return false
    if (property.parent != activeConfiguration) return false

    if (parseDefine(value.value) == null) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.define.parsing.failed"))
        .create()
      return true
    }

    return false
  }

  private fun maybeReportMergeWithNoModelWarning(element: PsiElement,
                                                 holder: AnnotationHolder,
                                                 activeConfiguration: JsonObject?): Boolean {
    val value = element as? JsonBooleanLiteral ?: return false
    val property = value.parent as? JsonProperty ?: return false

    if (property.value != value) return false
    if (property.name != "mergeConfigurations") return false
    if (property.parent != activeConfiguration) return false
    // Only a true flag is checked here; a false flag is handled by
    // maybeReportNoMergeWithModelWarning.
    if (!value.value) return false

    val configurationsService = element.project.service<CCppPropertiesService>()
    val propertiesConfigurations = configurationsService.configurations

    // This is true when every workspace configuration is one the properties service holds, for
    // example workspace [A, B] against service [A, B, C]. An empty workspace also gives true, so
    // the warning still appears.
    val areAllProjectConfigsContained = OCWorkspace.getInstance(element.project).configurations.all { propertiesConfigurations.contains(it) }

    if (areAllProjectConfigsContained) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.merge.without.model"))
        .create()
      return true
    }

    return false
  }

  private fun maybeReportUnknownLanguageStandardWarning(element: PsiElement,
                                                        holder: AnnotationHolder,
                                                        activeConfiguration: JsonObject?): Boolean {
    val value = element as? JsonStringLiteral ?: return false
    val property = value.parent as? JsonProperty ?: return false

    if (property.value != value) return false
    if (property.parent != activeConfiguration) return false
    // Both keys go through the same lookup, and a value that OCLanguageStandard does not know is
    // reported.
    if (!(property.name == "cStandard" || property.name == "cppStandard")) return false

    if (OCLanguageStandard.findLanguageStandardById(value.value) == null) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.unknown.language.standard"))
        .create()
      return true
    }

    return false
  }

  private fun maybeReportNoMergeWithModelWarning(element: PsiElement,
                                                 holder: AnnotationHolder,
                                                 activeConfiguration: JsonObject?): Boolean {
    val value = element as? JsonBooleanLiteral ?: return false
    val property = value.parent as? JsonProperty ?: return false

    if (property.value != value) return false
    if (property.name != "mergeConfigurations") return false
    if (property.parent != activeConfiguration) return false
    // This mirrors the true-flag check: with merging off, any workspace configuration missing from
    // the service's list is reported, for example workspace [A, B] against service [A].
    if (value.value) return false

    val configurationsService = element.project.service<CCppPropertiesService>()
    val propertiesConfigurations = configurationsService.configurations

    val isAnyProjectConfigNotContained = OCWorkspace.getInstance(element.project).configurations.any { !propertiesConfigurations.contains(it) }

    if (isAnyProjectConfigNotContained) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.no.merge.with.project.model"))
        .create()
      return true
    }

    return false
  }

  private fun maybeReportMissingMergeWithModelWarning(element: PsiElement,
                                                      holder: AnnotationHolder,
                                                      activeConfiguration: JsonObject?): Boolean {
    // Fires on the active configuration object when it has no mergeConfigurations property while
    // loaded models exist, and it reuses the message of the false-flag case.
    if (element !is JsonObject) return false
    if (element != activeConfiguration) return false
    if (element.findProperty("mergeConfigurations") != null) return false

    val workspaceManager = CidrWorkspaceManager.getInstance(element.project)
    if (workspaceManager.hasAnyLoadedModels) {
      holder.newAnnotation(HighlightSeverity.WARNING,
                           CLionOpenFolderBundle.message("openfolder.diagnostics.error.no.merge.with.project.model"))
        .create()
      return true
    }

    return false
  }
}

/**
 * These names are checked before the configuration filter in annotate, so a matching property is
 * flagged anywhere in the active file.
 */
internal val UNSUPPORTED_TOP_FIELD_NAMES = setOf(
  "env",
  "enableConfigurationSquiggles",
)
/**
 * These names are checked only for properties that pass the configuration filter in annotate.
 */
internal val UNSUPPORTED_CONFIGURATION_FIELD_NAMES = setOf(
  "intelliSenseMode",
  "configurationProvider",
  "windowsSdkVersion",
  "dotConfig",
  "customConfigurationVariables",
  "browse",
  "recursiveIncludes",
)

/**
 * Returns the string value of the name property, or null when that property is absent or its value
 * is not a string.
 */
internal fun JsonObject.findConfigurationId(): String? {
  val name = findProperty("name")
  return (name?.value as? JsonStringLiteral)?.value
}

// Walks up from the element to the object that is an item of the "configurations" array.
internal fun findCorrespondingConfiguration(element: JsonElement): JsonObject? {
  // Because the walk starts at the element itself, a configuration object maps to itself, and a
  // nested value such as a defines item climbs through its array and its property up to the
  // object.
  var current: JsonElement? = element
  while (current != null) {
    val container = current as? JsonObject
    val array = container?.parent as? JsonArray
    val arrayProperty = array?.parent as? JsonProperty
    if (arrayProperty?.name == "configurations") {
      return container
    }
    // The walk ends with null once a parent is not a JSON element, such as the file.
    current = current.parent as? JsonElement
  }
  return null
}
