/*
 * Holds one untyped host reference, fixed at construction.
 */
package app.shared

class EngineLoader(val host: Any?)
