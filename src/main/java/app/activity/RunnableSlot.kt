/*
 * Holds one optional pending Runnable in a mutable field; null means empty.
 */
package app.activity

class RunnableSlot(var pending: Runnable?)
