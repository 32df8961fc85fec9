/*
 * Holds the FirebaseMessaging.AutoInit object it is constructed with.
 */
package app.messaging

import com.google.firebase.messaging.FirebaseMessaging

class TokenHolder(val messaging: FirebaseMessaging.AutoInit)
