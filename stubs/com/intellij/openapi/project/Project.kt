// Stand-in for the IDE's project: a folder and the project services registered for it.
package com.intellij.openapi.project

class Project(val basePath: String?, private val serviceClasses: Collection<String>) {
  private val services = HashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.getOrPut(serviceClass) {
    check(serviceClass.name in serviceClasses) { "${serviceClass.name} is not a registered service" }
    serviceClass.getConstructor(Project::class.java).newInstance(this)
  })
}

interface DumbAware
