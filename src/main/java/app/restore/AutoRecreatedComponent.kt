/*
 * Declares an empty marker interface that has no required members.
 */
package app.restore

interface AutoRecreatedComponent
