/*
 * Generic wrapper that tags an optional payload with a MessageType; it is not a data class, so
 * equality is by reference.
 */
package uz.xsoft.contact

class MessageTypeData<T>(val type: MessageType, val data: T? = null)
