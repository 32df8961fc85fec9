// Stand-in for the decoder's operation type.
package operations

class Operation
