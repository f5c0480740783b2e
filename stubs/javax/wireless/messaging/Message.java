/*
 * Stand-in for the JSR-120 (Wireless Messaging API) Message interface, which no package
 * registry serves: only what SmsSender uses. The phone's own messaging API replaces it.
 */
package javax.wireless.messaging;

public interface Message {
}
