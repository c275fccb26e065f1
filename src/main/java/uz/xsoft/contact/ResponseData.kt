/*
 * Generic response that holds a message string and an optional payload, which defaults to null.
 */
package uz.xsoft.contact

data class ResponseData<T>(
    val message: String,
    val data: T? = null
)
