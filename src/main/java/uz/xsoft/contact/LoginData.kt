/*
 * Credential pair of phone and password, either of which may be null.
 */
package uz.xsoft.contact

data class LoginData(val phone: String?, val password: String?)
