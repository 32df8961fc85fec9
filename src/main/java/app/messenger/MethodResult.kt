/*
 * Declares MethodResult in this package as another name for t7.q_2.
 */
package app.messenger

typealias MethodResult = t7.q_2
