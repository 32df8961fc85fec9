/*
 * Declares BinaryMessenger here as another name for messaging.BinaryMessenger.
 */
package app.messenger

typealias BinaryMessenger = messaging.BinaryMessenger
