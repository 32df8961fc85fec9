/*
 * Declares PigeonCall in this package as another name for channels.PigeonCall.
 */
package app.messaging

typealias PigeonCall = channels.PigeonCall
