/*
 * Stand-in for the Expo modules runtime, the program that loads this module inside the React
 * Native app and does not run on the JVM. It holds only what DaniaMicrophoneModule calls, and the
 * host's side: call a function by name, receive the events, fire the lifecycle hooks.
 */
package expo.modules.kotlin.modules

import android.content.Context

/** The app as the module sees it; the host sets reactContext while the app is active. */
class AppContext {
    var reactContext: Context? = null
}

abstract class Module {
    val appContext = AppContext()

    /** The host's receiver of every event that the module sends: its name and body. */
    var onEvent: (String, Map<String, Any?>) -> Unit = { _, _ -> }

    abstract fun definition(): ModuleDefinitionData

    fun sendEvent(name: String, body: Map<String, Any?>) = onEvent(name, body)
}

class ModuleDefinitionData(
    val name: String,
    val events: List<String>,
    private val functions: Map<String, (List<Any?>) -> Any?>,
    private val background: List<() -> Unit>,
    private val destroy: List<() -> Unit>
) {
    /** Calls a function as the app's JavaScript does; a failure comes back as the exception. */
    fun call(function: String, vararg arguments: Any?): Any? =
        (functions[function] ?: error("No function $function in $name"))(arguments.toList())

    fun enterBackground() = background.forEach { it() }

    fun destroy() = destroy.forEach { it() }
}

class ModuleDefinitionBuilder {
    private var name = ""
    private val events = mutableListOf<String>()
    private val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
    private val background = mutableListOf<() -> Unit>()
    private val destroy = mutableListOf<() -> Unit>()

    fun Name(name: String) {
        this.name = name
    }

    fun Events(vararg names: String) {
        events += names
    }

    fun AsyncFunction(name: String, body: () -> Any?) {
        functions[name] = { body() }
    }

    @Suppress("UNCHECKED_CAST")
    fun <P0> AsyncFunction(name: String, body: (P0) -> Any?) {
        functions[name] = { arguments -> body(arguments.single() as P0) }
    }

    fun OnActivityEntersBackground(body: () -> Unit) {
        background += body
    }

    fun OnDestroy(body: () -> Unit) {
        destroy += body
    }

    fun build() = ModuleDefinitionData(name, events.toList(), functions.toMap(), background.toList(), destroy.toList())
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block).build()
