/*
 * The webview Pigeon instance manager: native objects and the identifiers Dart knows them by. Dart-created
 * instances take Dart's identifier; host-created ones get identifiers from 65536 up.
 */
package pigeon.webview

import java.util.IdentityHashMap

class InstanceManager {
  private val identifiers = IdentityHashMap<Any, Long>()
  private val instances = HashMap<Long, Any>()
  private var nextIdentifier = 65536L

  fun containsInstance(instance: Any?): Boolean = instance != null && identifiers.containsKey(instance)

  fun addDartCreatedInstance(instance: Any, identifier: Long) {
    require(identifier >= 0 && !instances.containsKey(identifier)) { "Identifier $identifier is invalid or already in use." }
    identifiers[instance] = identifier
    instances[identifier] = instance
  }

  /** The instance's identifier, added as a host-created instance when it is new. */
  fun identifierOf(instance: Any): Long =
    identifiers[instance] ?: nextIdentifier++.also { addDartCreatedInstance(instance, it) }
}
