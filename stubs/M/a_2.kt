// Stand-in for the credential-request failure value.
package M

class a_2(@JvmField val message: String?)
