/*
 * Holds a value to check, its label and a failure callback.
 */
package uz.xsoft.contact

class Validator<T>(val onFailure: suspend (String) -> Unit, val field: T?, val fieldName: String)
