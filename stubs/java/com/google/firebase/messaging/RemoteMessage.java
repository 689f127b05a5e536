// Stand-in for the Firebase RemoteMessage (a push message; the app reads nothing from it).
package com.google.firebase.messaging;

public final class RemoteMessage {
}
