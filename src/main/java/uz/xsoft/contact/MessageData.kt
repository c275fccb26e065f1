/*
 * Message text with a recipient; the sender defaults to empty and can be reassigned because it is
 * var.
 */
package uz.xsoft.contact

data class MessageData(val message: String, val to: String, var from: String = "")
