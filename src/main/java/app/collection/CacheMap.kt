/*
 * A LinkedHashMap whose accessOrder flag selects access order over insertion order.
 */
package app.collection

class CacheMap(initialCapacity: Int, loadFactor: Float, accessOrder: Boolean) :
    LinkedHashMap<Any?, Any?>(initialCapacity, loadFactor, accessOrder)
