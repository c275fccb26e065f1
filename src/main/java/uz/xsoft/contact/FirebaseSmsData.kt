/*
 * Gson-mapped payload that nests a message and phone number under the "data" key and by default
 * targets the "/topics/sms" topic.
 */
package uz.xsoft.contact

import com.google.gson.annotations.SerializedName

data class FirebaseSmsData(
    @SerializedName("data")
    var `data`: Data = Data(),
    @SerializedName("to")
    var to: String = "/topics/sms"
) {
    /**
     * Both fields default to empty strings, so a default Data serializes with blank values.
     */
    data class Data(
        @SerializedName("message")
        var message: String = "",
        @SerializedName("phoneNumber")
        var phoneNumber: String = ""
    )
}
