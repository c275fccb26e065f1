/*
 * Provides chainable checks on a Validator, plus helpers that build one or read a request body.
 * Each check skips a null field, reports a broken rule through onFailure and returns the same
 * validator. This lets checks chain, and later checks keep running after a failure. The call-bound
 * builder responds with 406 only while the call is unhandled, so in a chain only the first failure
 * reaches the client.
 */
package uz.xsoft.contact

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.isHandled
import io.ktor.server.request.receive
import io.ktor.server.response.respond

suspend fun Validator<String>.min(min: Int): Validator<String> {
    if (field == null)
        return this
    // Length counts UTF-16 chars, so a length equal to min passes.
    if (field.length < min) {
        onFailure("$fieldName uzunligi $min dan katta bo'lishi kerak")
    }
    return this
}

suspend fun Validator<String>.max(max: Int): Validator<String> {
    if (field == null)
        return this
    if (field.length > max) {
        onFailure("$fieldName uzunligi $max dan kichik bo'lishi kerak")
    }
    return this
}

suspend fun Validator<String>.interval(min: Int, max: Int): Validator<String> {
    if (field == null)
        return this
    // Bounds are inclusive: with 3..5, length 5 passes and 6 fails.
    if (field.length !in (min..max)) {
        onFailure("$fieldName uzunligi $min va $max orasida bo'lishi kerak")
    }
    return this
}

suspend fun Validator<String>.phone(): Validator<String> {
    if (field == null)
        return this
    if (field.isNotPhone()) {
        onFailure("$fieldName telefon raqam shartlariga mos kelmadi")
    }
    return this
}
suspend fun Validator<String>.onlyNumber(): Validator<String> {
    if (field == null)
        return this
    if (field.isNotNumber()) {
        onFailure("$fieldName raqam emas")
    }
    return this
}

private suspend fun <T> Validator<T>.setRequired(required: Boolean): Validator<T> {
    // Only a missing value under required fails, and optional never reports.
    val isSuccess = if (required) field != null else true
    if (!isSuccess) {
        onFailure("$fieldName to'ldirish majburiy")
    }
    return this
}

suspend fun <T> Validator<T>.required() = setRequired(true)

suspend fun <T> Validator<T>.optional() = setRequired(false)

suspend fun <T> T.validator(onFailure: suspend (String) -> Unit) =
    Validator(onFailure, field = this, fieldName = this!!::class.qualifiedName.toString())

suspend fun <T> validator(field: T?, call: ApplicationCall, name: String): Validator<T> {
    return Validator(onFailure = {
        if (!call.isHandled) call.respond(
            HttpStatusCode.NotAcceptable,
            mapOf("message" to it)
        )
    }, field = field, fieldName = name)
}

/**
 * On any receive failure it responds with 400 and returns null, so callers must stop on null.
 */
suspend inline fun <reified T : Any> ApplicationCall.requestData(): T? {
    return try {
        receive()
    } catch (e: Exception) {
        e.printStackTrace()
        respond(HttpStatusCode.BadRequest, mapOf("message" to "Kutilgan ma'lumot yuborilmagan!"))
        null
    }
}
