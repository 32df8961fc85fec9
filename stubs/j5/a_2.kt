// Stand-in for the app's data-collection config storage.
package j5

class a_2(@JvmField var d: Boolean = true)
