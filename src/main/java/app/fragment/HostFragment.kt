/*
 * An open base class with a mutable flag for whether it shows a dialog.
 */
package app.fragment

open class HostFragment(var showsDialog: Boolean = false)
