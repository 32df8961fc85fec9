// Stand-in for the messaging plug-in's reply map.
package N7

class c_2(capacity: Int) : HashMap<String, Any?>(capacity)
