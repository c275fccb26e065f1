/*
 * One shared Gson instance backs extensions that parse strings into typed objects and turn any
 * value into JSON.
 */
package uz.xsoft.contact

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

val gson = Gson()

/**
 * The reified anonymous TypeToken keeps generic arguments, so List<ContactData> parses as a typed
 * list.
 */
inline fun <reified T> String.parseTo(): T = gson.fromJson(this, object : TypeToken<T>() {}.type)

fun <T> T.toJson(): String = gson.toJson(this)
