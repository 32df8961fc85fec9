// Stand-in for the activity's retained non-configuration instances.
package retained

class RetainedInstances(@JvmField val viewModelStore: androidx.lifecycle.ViewModelStore?)
