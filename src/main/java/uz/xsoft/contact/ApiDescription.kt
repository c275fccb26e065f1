/*
 * Supplies a fixed, human-readable list of the HTTP endpoints as one string. Because the class
 * implements a suspend function type, an instance is called directly, as in ApiDescription()().
 */
package uz.xsoft.contact

// Plain-text description of the available API endpoints.
internal class ApiDescription : suspend () -> String {
    /**
     * Holds no state, so every call returns the same literal. Dashed lines separate the entries,
     * and each entry gives the method, the url, an optional token header and the body or param
     * field names.
     */
    override suspend fun invoke(): String =
        "1. register user\nmethod: POST\nurl: /api/v1/register\nbody:\nfirstName\nlastName\nphone\npassword\n----------------------------     \n2. verify sms code\nmethod: POST\nurl: /api/v1/register/verify\nbody: \nphone\ncode\n----------------------------\n3. Login qilish\nmethod: POST\nurl:/api/v1/login\nbody:\nphone\npassword\n---------------------------- \n4. Contact qo'shish \nmethod: POST\nurl:/api/v1/contact \nheaders:\ntoken: {your_access_token}\nbody: \nfirstName\nlastName\nphone\n---------------------------- \n5. Contact o'zgartirish \nmethod: PUT\nurl:/api/v1/contact \nheaders: token: {your_access_token}\nbody: \nid\nfirstName\nlastName\nphone\n----------------------------\n6. Contact o'chirish\nmethod: delete\nurl: /api/v1/contact\nheaders: token: {your_access_token}\nparams: id\n----------------------------\n7. Barcha contactlarni olish\nmethod: GET\nurl: /api/v1/contact\nheaders: token: {your_access_token}"
}
