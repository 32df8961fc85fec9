/*
 * Declares MethodResult in this package as another name for t7.q_2.
 */
package app.channel

typealias MethodResult = t7.q_2
