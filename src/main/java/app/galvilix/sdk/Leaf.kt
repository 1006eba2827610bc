/*
 * Base for updatable values that announce changes through change.
 */
package app.galvilix.sdk

import kotlin.jvm.JvmField

abstract class Leaf {
    abstract fun update(item: Any, init: Boolean = false)

    abstract fun getValue(): Any

    @JvmField
    val change = Publisher()
}
