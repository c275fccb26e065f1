/*
 * Immutable pair of a token and a phone string, compared by value.
 */
package uz.xsoft.contact

data class AuthData(val token: String, val phone: String)
