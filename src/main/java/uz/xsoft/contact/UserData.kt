package uz.xsoft.contact

data class UserData(
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val password: String = "",
    var code: String = "",
    var status: Int = 0,
    var contacts: HashMap<Long, ContactData> = hashMapOf()
) {
    // wrong verify codes so far; transient, so Gson neither reads nor writes it
    @Transient
    var attempts: Int = 0
}
