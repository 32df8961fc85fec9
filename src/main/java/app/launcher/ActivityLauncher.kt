/*
 * Declares ActivityLauncher as another name for SelectorLauncher from app.selector.
 */
package app.launcher

typealias ActivityLauncher = app.selector.SelectorLauncher
