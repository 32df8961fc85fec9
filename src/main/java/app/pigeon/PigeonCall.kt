/*
 * Declares PigeonCall in this package as another name for channels.PigeonCall.
 */
package app.pigeon

typealias PigeonCall = channels.PigeonCall
