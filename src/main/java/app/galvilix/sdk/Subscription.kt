/*
 * Handle returned by Publisher.subscribe; invoking unsubscribe removes that handler.
 */
package app.galvilix.sdk

data class Subscription(val unsubscribe: () -> Unit)
