/*
 * Serializable request payload pairing the lang string with nested Options.
 */
package app.galvilix.sdk

import kotlinx.serialization.Serializable

@Serializable
internal data class RequestBody(
    val lang: String,
    val options: Options,
)
