/*
 * Code string with an optional phone that defaults to null.
 */
package uz.xsoft.contact

data class SmsCodeData(val code: String, val phone: String? = null)
