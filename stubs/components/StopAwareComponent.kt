// Stand-in for a component told of the ON_STOP event.
package components

interface StopAwareComponent
