/*
 * An empty package-private class that declares no members at all.
 */
package co.brivonix.sdk.net;

class NetworkConstants {
}
