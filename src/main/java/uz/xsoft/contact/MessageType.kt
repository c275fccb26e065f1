/*
 * Two-value enum that tells a plain message apart from a friends payload.
 */
package uz.xsoft.contact

enum class MessageType {
    MESSAGE,
    FRIENDS
}
