/*
 * Declares ChannelResultCallback as another name for the type t7.q_2.
 */
package app.channel

typealias ChannelResultCallback = t7.q_2
