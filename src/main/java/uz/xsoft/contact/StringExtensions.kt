/*
 * Checks +998-plus-nine-digit phones and digit-only strings; builds full phones.
 */
package uz.xsoft.contact

fun String.isNotPhone(): Boolean = !matches(Regex("\\+998\\d{9}"))

fun String.toFullPhone(): String = "+998" + takeLast(9)

fun String.isNotNumber(): Boolean = !matches(Regex("\\d+"))
