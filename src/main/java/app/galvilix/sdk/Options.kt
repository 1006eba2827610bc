/*
 * Serializable holder for the service name, nested inside RequestBody as its options field.
 */
package app.galvilix.sdk

import kotlinx.serialization.Serializable

@Serializable
internal data class Options(
    val service: String
)
