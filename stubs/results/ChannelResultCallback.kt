// Stand-in for the Flutter method-call Result under another name.
package results

typealias ChannelResultCallback = t7.q_2
